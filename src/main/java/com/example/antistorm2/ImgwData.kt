package com.example.antistorm2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class zawierający informacje pobrane ze strony IMGW.
 */
@Serializable
data class ImgwData (
    /**
     * oznaczenie stacji
     */
    @SerialName("id_stacji")
    val stationId: String,

    /**
     * pełna nazwa stacji
     */
    @SerialName("stacja")
    val station: String,

    /**
     * data pomiaru
     */
    @SerialName("data_pomiaru")
    val measurementDate: String,

    /**
     * godzina pomiaru
     */
    @SerialName("godzina_pomiaru")
    val measurementHour: String,

    /**
     * temperatura
     */
    @SerialName("temperatura")
    val temperature: String,

    /**
     * prędkość wiatru
     */
    @SerialName("predkosc_wiatru")
    val windSpeed: String,

    /**
     * kierunek wiatru
     */
    @SerialName("kierunek_wiatru")
    val windDirection: String,

    /**
     * wilgotność względna powietrza
     */
    @SerialName("wilgotnosc_wzgledna")
    val humidity: String,

    /**
     * suma opadu
     */
    @SerialName("suma_opadu")
    val precipitation: String,

    /**
     * ciśnienie
     */
    @SerialName("cisnienie")
    val pressure: String
)
