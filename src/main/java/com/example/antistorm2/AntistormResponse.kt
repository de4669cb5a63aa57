/*
 * Holds one decoded storm and rain reading for a city, mapping short serialized keys onto readable
 * property names.
 */
package com.example.antistorm2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent.
 */
@Serializable
data class AntistormResponse(
    @SerialName("m") val city: String,
    @SerialName("p_b") val stormProbability: UByte,
    @SerialName("t_b") val stormTime: UByte,
    @SerialName("a_b") val stormAlarm: UByte,
    @SerialName("s") val stormActive: UByte,
    @SerialName("p_o") val rainProbability: UByte,
    @SerialName("t_o") val rainTime: UByte,
    @SerialName("a_o") val rainAlert: UByte

)
