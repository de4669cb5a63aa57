package com.example.antistorm2

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Great-circle distance by the haversine formula on a sphere of radius 6371 km. One degree of
 * latitude comes out near 111.2 km.
 */
fun getDistanceFromLatLonInKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val latDiff = Math.toRadians(lat2 - lat1)
    val longDiff = Math.toRadians(lon2 - lon1)
    // a is the squared half-chord between the points. It stays within 0..1, so both square roots
    // in the next line are defined.
    var a = sin(latDiff / 2) * sin(latDiff / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(longDiff / 2) * sin(longDiff / 2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return 6371.0 * c
}

/**
 * defaultX and defaultY are fractions (0..1) of the image width and height for the point to centre
 * on. The map starts at 6x zoom.
 */
@Composable
fun ZoomableImage(
    imageData: ByteArray,
    overlays: List<Pair<ByteArray, Double>> = listOf(),
    defaultX: Double,
    defaultY: Double,
    modifier: Modifier = Modifier
) {
    var scale by remember { mutableStateOf(6.0) }
    // Keyed on the default position, so a new position resets the pan to zero before the effect
    // below recentres it.
    var offsetX by remember(defaultX) { mutableStateOf(0.0) }
    var offsetY by remember(defaultY) { mutableStateOf(0.0) }
    var size by remember {mutableStateOf(IntSize.Zero) }
    val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

    LaunchedEffect(defaultX, defaultY) {
        // Nothing can be centred until the box has been measured. If it hasn't, the offsets stay
        // at zero, which leaves the image centred.
        if ((size.width <= 0) or (size.height <=0)) return@LaunchedEffect
        // The layer scales about its centre, so translating by (0.5 - x) * scale * width brings
        // fraction x to the middle. With x = 0.25, scale 6 and width 400, that is a shift of 600
        // px.
        offsetX = (1.0-defaultX-0.5) * scale * size.width
        offsetY = (1.0-defaultY-0.5) * scale * size.width
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds()
            .onSizeChanged {
                size = it
            }
            .graphicsLayer(
                scaleX = scale.toFloat(),
                scaleY = scale.toFloat(),
                translationX = offsetX.toFloat(),
                translationY = offsetY.toFloat()
            )
            .pointerInput(Unit) {
                // pointerInput sits inside graphicsLayer, so centroid and pan arrive in unscaled
                // local coordinates.
                detectTransformGestures { centroid, pan, zoom, _ ->
                    if ((zoom != 1.0F) && size.width > 0 && size.height > 0) {
                        val oldScale = scale
                        // Zoom is held between 1x and 10x. scaleChange is taken from the clamped
                        // value, so the offset math stays consistent at the limits.
                        var newScale = (scale * zoom).coerceIn(1.0, 10.0)

                        // The pivot is measured from the box centre because that is the layer's
                        // transform origin.
                        val pivotX = centroid.x - size.width/2.0
                        val pivotY = centroid.y - size.height/2.0
                        val scaleChange = newScale / oldScale

                        // Temp values to avoid partial updates
                        var newOffsetX = offsetX
                        var newOffsetY = offsetY

                        // Adjust offset so that the zoom centers around the gesture centroid
                        newOffsetX = (newOffsetX - pivotX) * scaleChange + pivotX
                        newOffsetY = (newOffsetY - pivotY) * scaleChange + pivotY

                        // Apply new state
                        offsetX = newOffsetX
                        offsetY = newOffsetY
                        scale = newScale
                    }
                    // At 1x the image exactly fills the box, so panning is cancelled. The clamp
                    // makes the exact 1.0 comparison reachable.
                    if (scale == 1.0) {
                        offsetX = 0.0
                        offsetY = 0.0
                    } else {
                        // pan is in local units, so it is multiplied by scale to get screen pixels
                        // for the translation.
                        offsetX += pan.x * scale
                        offsetY += pan.y * scale
                    }
                }
            }
    ) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "Antistorm map",
            modifier = Modifier.fillMaxSize()
        )
        for ((overlayData, alpha) in overlays) {
            val overlayBitmap = BitmapFactory.decodeByteArray(overlayData, 0, overlayData.size)
            Image(
                bitmap = overlayBitmap.asImageBitmap(),
                contentDescription = "Radar overlay",
                modifier = Modifier.fillMaxSize().graphicsLayer(alpha = alpha.toFloat())
            )
        }
    }
}

/**
 * Raw bytes are halved and capped at 100. For example, 101 gives 50, while 200 and 255 both give
 * 100.
 */
fun byteToProbability(b: UByte): Int {
    val u = b.toUInt()
    val newU = (u/2).coerceAtMost(100.toUInt())
    return newU.toInt()
}

/**
 * Each band excludes its lower bound and includes its upper bound. Values of 7 or less, or above
 * 65, keep the default label.
 */
fun dBzToReadable(dBz: Int): String {
    var s = "brak"
    if ((dBz > 7) && (dBz <= 25))  s = "słaby"
    if ((dBz > 25) && (dBz <= 35)) s = "średni"
    if ((dBz > 35) && (dBz <= 45)) s = "silny"
    if ((dBz > 45) && (dBz <= 50)) s = "bardzo silny"
    if ((dBz > 50) && (dBz <= 55)) s = "nawalny/możliwy mały grad"
    if ((dBz > 55) && (dBz <= 60)) s = "ekstremalny/możliwy średni grad"
    if ((dBz > 60) && (dBz <= 65)) s = "ekstremalny/możliwy duży grad"
    return s
}

/**
 * Converts reflectivity Z = 10^(dBZ/10) through Z = 200 * R^1.6 and rounds to one decimal. For
 * example, 40 dBZ gives Z = 10000, and (10000/200)^0.625 ≈ 11.5 mm/h.
 */
fun rawRad_DBZtoMMpH(dBz: Int): Double {
    val mm = (10.0.pow((dBz/10.0))/200.0).pow(0.625);
    return round(mm*10)/10.0
}

@Composable
fun WeatherData(response: AntistormResponse?, temperature: Double, dBz: Int, hoursLeft: Int, time: Calendar?, isPlaying: Boolean, onAnimationToggle: ()->Unit, onLocationRequest: ()->Unit, onRefreshRequest: ()->Unit, now: String?, timeTo: List<Int>, modifier: Modifier = Modifier) {
    val forecast = (if (response != null) {
        // Without an explicit time, arrival clock times are counted from now.
        val now1 = time ?: Calendar.getInstance()
        val sdf = SimpleDateFormat("HH:mm")

        "Miasto: ${response.city}\n" +
        "Temperatura: ${temperature.roundToInt()}°C\n" +
        (if (response.stormProbability > 0u) {
            // The minutes are added to a copy so that now1 stays unchanged for the rain line.
            val time2 = Calendar.getInstance()
            time2.timeInMillis = now1.timeInMillis
            time2.add(Calendar.MINUTE, response.stormTime.toInt())
            "⛈️: ${byteToProbability(response.stormProbability)}%" +
            (if (response.stormTime > 0u) {
                " ${response.stormTime} min. - ${sdf.format(time2.time)}\n"
            } else "")
        } else "") +
        (if (response.rainProbability > 0u) {
            val time2 = Calendar.getInstance()
            time2.timeInMillis = now1.timeInMillis
            time2.add(Calendar.MINUTE, response.rainTime.toInt())
            "🌧️: ${byteToProbability(response.rainProbability)}%" +
            " ${response.rainTime} min. - ${sdf.format(time2.time)}\n"
        } else "") +
        (if (hoursLeft > 0) {
            "Pozostały czas: ${hoursLeft} h\n"
        } else "") +
        (if ((dBz > 0) && ((response.stormProbability > 0u) || (response.rainProbability > 0u))) {
            "Siła opadu: ${dBzToReadable(dBz)} (${rawRad_DBZtoMMpH(dBz)} mm/h)\n"
        } else "")
    } else {
        "Loading...\n\n\n\n\n\n"
    })
    Column(modifier = modifier) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(text = forecast, fontSize = 20.sp, modifier = Modifier.weight(1f))
            Column {
                IconButton(onClick = onAnimationToggle) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "Pause animation" else "Play animation"
                    )
                }
                IconButton(onClick = onRefreshRequest) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Manual refresh"
                    )
                }
                IconButton(onClick = onLocationRequest) {
                    Icon(
                        imageVector = Icons.Default.LocationOn,
                        contentDescription = "Manual refresh"
                    )
                }
            }
        }
        // 255 marks an unknown value. The chart is hidden when the list is empty or every entry is
        // unknown.
        if (timeTo.isNotEmpty() && (timeTo.min() != 255)) {
            BarChart(timeTo, modifier = Modifier.padding(16.dp))
        }
        // now holds hour and minute joined by '-', and each part is padded to two digits. "7-5" is
        // shown as "07:05".
        Text(
            "Godzina: ${if (now != null) now.substringBefore('-').padStart(2, '0') + ":" + now.substringAfter('-').padStart(2, '0') else ""}",
            modifier = Modifier.padding(start = 8.dp, end = 8.dp)
        )
    }
}

@Composable
fun BarChartBar(
    fraction: Float, // 0.5f for half height
    label: String,
    barColor: Color = Color(0xFF66CCFF),
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.height(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = label, fontSize = 16.sp, modifier = Modifier.padding(bottom = 2.dp))
        // The spacer pushes every bar to the bottom, so the bars share a baseline under their
        // labels.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .width(30.dp)
                .height(100.dp * fraction)
                .background(barColor)
        )
    }
}

@Composable
fun BarChart(
    values: List<Int>,
    modifier: Modifier = Modifier
) {
    GroupBox(
        labelText = "Historyczne przeliczenia"
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // The list is reversed, so the last entry is drawn leftmost. Shorter times draw taller
            // bars: 0 gives the full 100 dp, 51 gives 80 dp and 255 gives none.
            values.reversed().forEach() { value ->
                BarChartBar(
                    fraction = (255 - value) / 255.0f,
                    label = if (value == 255) "? min." else "$value min.",
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
fun GroupBox(
    labelText: String,
    modifier: Modifier = Modifier,
    labelColor: Color = MaterialTheme.colorScheme.onSurface,
    borderColor: Color = Color.LightGray,
    borderWidth: Dp = 1.dp,
    contentPadding: PaddingValues = PaddingValues(4.dp),
    content: @Composable () -> Unit
) {
    Layout(
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(BorderStroke(borderWidth, borderColor), RoundedCornerShape(4.dp))
                    .padding(contentPadding)
            ) {
                content()
            }

            // Text label
            Text(
                text = labelText,
                color = labelColor,
                fontSize = 14.sp,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 4.dp)
            )
        }, modifier = modifier.padding(top = 4.dp), measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Indices follow the order of the content lambda: the bordered box first, then the
                // label.
                val contentPlaceable = measurables[0].measure(constraints)
                val labelPlaceable = measurables[1].measure(constraints)

                val labelHeight = labelPlaceable.height
                // The box is lowered by half the label height, so its top border runs through the
                // label's middle. The label is placed last and its surface background covers that
                // stretch of border.
                val totalHeight = contentPlaceable.height + labelHeight / 2
                return layout(constraints.maxWidth, totalHeight) {
                    // Place box first
                    contentPlaceable.placeRelative(0, labelHeight / 2)
                    // Then label, drawn afterward (in front)
                    labelPlaceable.placeRelative(8, 0)
                }
            }
        }
    )
}
