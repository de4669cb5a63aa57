/*
 * Builds the file tree StubServer answers from, one file per host, path and query. A test decides
 * each answer by writing or omitting a file. Images are 350 px squares of one colour with a 3×3
 * spot centred on the pixel the tests treat as the user's.
 */
package com.example.antistorm2

import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** Writes a folder for the stand-in: JSON text, and PNGs with a chosen 3x3 spot at the user's point. */
class StandInData(val folder: File = Files.createTempDirectory("stand-in").toFile()) {
    /**
     * The pixel of the default position, the same coordinates StartTest finds saved.
     */
    val point = MapGeometry().geoToPixel(52.39757785795581, 16.9217876411375)
    val timestamp = 1_700_000_000L
    /**
     * The names run newest first. radar() stores them in folders 20260 to 20264 in this order.
     */
    val frameNames = listOf("13-25", "13-20", "13-15", "13-10", "13-5")

    fun text(path: String, body: String) =
        File(folder, path).apply { parentFile.mkdirs() }.writeText(body)

    fun png(path: String, background: Int, pixel: Int = background) {
        val image = BufferedImage(350, 350, BufferedImage.TYPE_INT_ARGB)
        for (x in 0 until 350) for (y in 0 until 350) image.setRGB(x, y, background)
        // The point must lie at least one pixel inside the edges, or setRGB throws.
        for (x in point.x - 1..point.x + 1) for (y in point.y - 1..point.y + 1) image.setRGB(x, y, pixel)
        ImageIO.write(image, "png", File(folder, path).apply { parentFile.mkdirs() })
    }

    /**
     * The id defaults to the city's index in miastaArr. A city not in the list gives -1.
     */
    fun forecast(city: String, stormProbability: Int = 100, stormTime: Int = 30, rainProbability: Int = 0, id: Int = Miasta().miastaArr.indexOf(city)) =
        text("antistorm.eu/webservice.php?id=$id",
            """{"m":"$city","p_b":$stormProbability,"t_b":$stormTime,"a_b":0,"s":0,"p_o":$rainProbability,"t_o":20,"a_o":0}""")

    fun synop(id: Int, temperature: String) = text("danepubliczne.imgw.pl/api/data/synop/id/$id",
        """{"id_stacji":"$id","stacja":"S","data_pomiaru":"2026-12-17","godzina_pomiaru":"13","temperatura":"$temperature",""" +
            """"predkosc_wiatru":"1","kierunek_wiatru":"90","wilgotnosc_wzgledna":"80","suma_opadu":"0","cisnienie":"1000"}""")

    /** The ajaxPaths answer and every frame's images; the user's pixel of sumTimeLeftImg and of each codedImg is given. */
    fun radar(sumTimeLeft: Int = 0xFF030028.toInt(), coded: List<Int> = listOf(10, 20, 30, 40, 50)) {
        // The lines use key:value form and are joined with <br>. The query is part of the file
        // name.
        text("antistorm.eu/ajaxPaths.php?lastTimestamp=0&type=radar", listOf(
            "timestamp:$timestamp", "nazwa_folderu:" + frameNames.indices.joinToString(",") { "2026$it" },
            "nazwa_pliku:" + frameNames.joinToString(","), "nazwa_pliku_front:" + frameNames.joinToString(",")
        ).joinToString("<br>"))
        png("antistorm.eu/map/final-map.png", 0xFFDDDDDD.toInt(), 0xFFFF0000.toInt())
        for ((frame, name) in frameNames.withIndex()) {
            val archive = "antistorm.eu/archive/2026$frame/$name-radar-"
            png(archive + "probabilitiesImg.png", 0x2000FF00)
            png(archive + "velocityMapImg.png", 0x200000FF)
            // Red and green are 0, so the coded value becomes the spot's blue channel; for
            // example, 10 gives 0xFF00000A.
            png(archive + "codedImg.png", 0xFF000000.toInt(), 0xFF000000.toInt() or coded[frame])
            png("antistorm.eu/visualPhenom/$name-radar-visualPhenomenon.png", 0x20FF00FF)
            // Only frame zero gets a time-left image, which is transparent except at the spot.
            if (frame == 0) png(archive + "sumTimeLeftImg.png", 0, sumTimeLeft)
        }
    }
}
