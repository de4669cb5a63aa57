/*
 * Checks the pure calculations with edge values and no Android or network. It covers the
 * nearest-city and nearest-station lookups in Miasta, the MapGeometry projection, the
 * byte-to-percent conversion, the dBz bands, the rain rate and great-circle distance.
 */
package com.example.antistorm2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/** The rules that the jobs rest on, where a rule, branch or error path can break. */
class CalculationsTest {
    private val miasta = Miasta()

    @Test
    fun nearestCityIsAPositionInTheListAndTheFirstWinsATie() {
        assertEquals(miasta.miastaArr.indexOf("Kraków"), miasta.getClosestAntistorm(50.07, 19.95))
        // Pszów and Wodzisław Śląski share their coordinates; Pszów comes first.
        assertEquals(miasta.miastaArr.indexOf("Pszów"), miasta.getClosestAntistorm(50.039, 18.4))
        // A NaN latitude still yields a position, 0, rather than an error.
        assertEquals(0, miasta.getClosestAntistorm(Double.NaN, 18.4))
    }

    @Test
    fun nearestStationIsItsImgwId() {
        assertEquals(12375, miasta.getClosestImgw(52.2, 21.0))
        // Gorzów's station is Gorzów Wielkopolski's; between Katowice and Kraków, Katowice is nearer.
        assertEquals(listOf(12300, 12560), listOf(miasta.getClosestImgw(52.73, 15.24), miasta.getClosestImgw(50.14, 19.4)))
        // Likewise, a NaN latitude yields station 12295.
        assertEquals(12295, miasta.getClosestImgw(Double.NaN, 21.0))
    }

    @Test
    fun mapGeometryBottomEdgeAndRoundTrip() {
        val geometry = MapGeometry()
        // Both points share latitude 45.45 and land on y = 350, the bottom edge of the 350 px
        // square: one at its left corner and one at its right.
        assertEquals(MapGeometry.Point(0, 350), geometry.geoToPixel(45.45, 9.995))
        assertEquals(MapGeometry.Point(350, 350), geometry.geoToPixel(45.45, 26.78))
        val point = geometry.geoToPixel(52.4, 16.92)
        val back = geometry.pixelToGeo(point.x.toDouble(), point.y.toDouble())
        // Rounding to whole pixels loses precision, so the round trip is held only to within 0.05
        // degrees.
        assertTrue(abs(back.lat - 52.4) < 0.05 && abs(back.lng - 16.92) < 0.05)
        // The proportional point keeps the vertical fraction in lat and the horizontal one in lng.
        assertEquals(MapGeometry.GeoPoint(point.y / 350.0, point.x / 350.0), geometry.geoToProportional(52.4, 16.92))
    }

    @Test
    fun probabilityIsHalfTheByteCappedAt100() {
        // Halving drops the fraction, so 101 gives 50. 200 gives exactly 100, and 255 would give
        // 127 but is capped at 100.
        assertEquals(listOf(0, 50, 100, 100), listOf(0, 101, 200, 255).map { byteToProbability(it.toUByte()) })
    }

    @Test
    fun dBzBandsExcludeTheirLowerAndIncludeTheirUpperBound() {
        // Values on each side of every band boundary. 7 is still brak but 8 is słaby, and 25 is
        // słaby but 26 is średni. The pattern continues up to 65, and 66 falls back to brak.
        val edges = listOf(7, 8, 25, 26, 35, 36, 45, 46, 50, 51, 55, 56, 60, 61, 65, 66)
        assertEquals(listOf("brak", "słaby", "słaby", "średni", "średni", "silny", "silny", "bardzo silny", "bardzo silny",
            "nawalny/możliwy mały grad", "nawalny/możliwy mały grad", "ekstremalny/możliwy średni grad",
            "ekstremalny/możliwy średni grad", "ekstremalny/możliwy duży grad", "ekstremalny/możliwy duży grad", "brak"),
            edges.map { dBzToReadable(it) })
    }

    @Test
    fun rainRateFromDbzRoundedToOneDecimal() {
        assertEquals(listOf(0.0, 11.5, 205.0), listOf(0, 40, 60).map { rawRad_DBZtoMMpH(it) })
    }

    @Test
    fun distanceByTheHaversineFormula() {
        assertEquals(0.0, getDistanceFromLatLonInKm(52.0, 17.0, 52.0, 17.0), 1e-9)
        assertEquals(111.19, getDistanceFromLatLonInKm(52.0, 17.0, 53.0, 17.0), 0.01)
        // One degree of latitude is about 111.19 km. Half the equator is 20015.1 km, which is π
        // times a radius of 6371 km.
        assertEquals(20015.1, getDistanceFromLatLonInKm(0.0, 0.0, 0.0, 180.0), 0.1)
    }
}
