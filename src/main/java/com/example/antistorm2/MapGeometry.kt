package com.example.antistorm2

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Klasa zawierająca algorytmy matematyczne do ustalania pozycji.
 * Przekształcanie punktów z przestrzeni geograficznej na punkty widokowe (pixelowe) i odwrotnie.
 * Innymi slowy klasa ta odpowiada za przeliczenie koordynatów GPS na koordynaty pikselowe.
 *
 * Projekcja ma tak zwaną "Mercator Projection"
 */
class MapGeometry {

    /* Parametry mapy */
    private val mapWidth = 350.0
    private val mapHeight = 350.0
    /**
     * No top latitude is stored. The top edge follows from mapHeight and the shared
     * pixels-per-radian scale.
     */
    private val mapLonLeft = 9.995
    private val mapLonRight = 26.78
    private val mapLatBottom = 45.45

    /* Po konwersjach */
    private var mapLonDelta = mapLonRight - mapLonLeft         // width in degrees longitude
    private var mapLatBottomRad = mapLatBottom * PI / 180             // bottom latitude in radians

    // Konwersja punktu lat/lng to proporcji na plaszczyznie kartezjanskiej
    fun geoToProportional (lat: Double, lng: Double): GeoPoint
    {
        val p = geoToPixel(lat, lng)
        // lat holds the vertical fraction and lng the horizontal one.
        return GeoPoint(p.y / mapHeight, p.x / mapWidth)
    }

    // Konwersja punktu lat/lng to pixela na ekranie
    fun geoToPixel (lat: Double, lng: Double): Point {
        // About 20.85 px per degree of longitude: 9.995° maps to 0, 26.78° to 350.
        val x = ((lng - mapLonLeft) * (mapWidth / mapLonDelta)).roundToInt()
        val latRad = lat * PI / 180
        val mercN = ln((1 + sin(mapLatBottomRad)) / (1 - sin(mapLatBottomRad)))
        val mercX = (mapWidth / mapLonDelta) * 360 / (2 * PI) * mercN / 2
        val mercN2 = ln((1 + sin(latRad)) / (1 - sin(latRad)))
        // At mapLatBottom the two Mercator terms cancel, giving y = mapHeight. Higher latitudes
        // get smaller y.
        val y = (mapHeight - (mapWidth / mapLonDelta) * 360 / (2 * PI) / 2 * mercN2 + mercX).roundToInt()
        return Point(x, y)
    }

    // Konwersja punktu pixelowego na punkt lat/lng
    fun pixelToGeo (x: Double, y: Double): GeoPoint {
        val one_degree = 2 * PI / 360  // one degree in radians
        val mercN = ln((1 + sin(mapLatBottomRad)) / (1 - sin(mapLatBottomRad)))
        val c = (mapWidth / mapLonDelta) * 360 / (2 * PI)
        val mercY = mapHeight + c * mercN / 2
        val latRad = -2 * atan(exp((y - mercY) / c)) + PI / 2
        val lat = latRad / one_degree
        // Nothing is rounded, so a round trip through geoToPixel can be off by half a pixel, about
        // 0.024° of longitude.
        val lng = mapLonLeft + x / (mapWidth / mapLonDelta)
        return GeoPoint(lat, lng)
    }

    // Prosta implementacja punktu widokowego
    data class Point(val x: Int, val y: Int)

    // Prosta implementacja punktu geograficznego
    data class GeoPoint(val lat: Double, val lng: Double)
}
