/*
 * Shows rain and storm forecasts and an animated radar map for one position: the position comes
 * from a small file cache or the device location, and refresh() then starts many Volley requests
 * at once. Each response callback writes its result into a field of the activity and calls
 * onStateChanged, which bumps a Compose counter so that the screen reads the fields again.
 * WeatherData builds the text, the buttons and a bar chart from those fields, and ZoomableImage
 * draws the base map with the radar layers stacked on top and handles pinch zoom and pan. An
 * animation effect copies each frame of animationFrames into overlayImages in turn. Top-level
 * helpers turn raw radar bytes and dBZ values into probabilities, labels and rain rates.
 */
package com.example.antistorm2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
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
import androidx.compose.material3.Scaffold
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.example.antistorm2.ui.theme.Antistorm2Theme
import java.io.File
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Each field holds the latest result of refresh() or of the location lookup. They are plain vars,
 * not Compose state, so the screen shows a change only after something calls onStateChanged.
 */
class MainActivity : ComponentActivity() {
    private var antistormResponse: AntistormResponse? = null
    private var temperature: Double = 0.0
    /**
     * Both values come from one pixel, at currentPoint, of the time-left radar image: odbiciowosc
     * from the blue channel and timeLeft from the red channel.
     */
    private var odbiciowosc: Int = 0
    private var timeLeft: Int = 0
    /**
     * Set from the timestamp entry of the paths response. WeatherData adds minutes to it to show
     * arrival times, and falls back to the current time while it is null.
     */
    private var lastData: Calendar? = null
    private var imageData: ByteArray? = null
    /**
     * Proportional map position on a 0–1 scale, where 0.5 is the middle of the map. ZoomableImage
     * uses it to centre the view.
     */
    private var mapCenterX: Double = 0.5
    private var mapCenterY: Double = 0.5
    var currentLatitude: Double = 52.39757785795581  // Default to Poznań
    var currentLongitude: Double = 16.9217876411375
    /**
     * Pixel coordinates used with getPixel on the downloaded radar images. Every place that
     * changes the latitude or longitude recomputes it, so the pixel lookups follow the new
     * position.
     */
    var currentPoint: MapGeometry.Point = MapGeometry().geoToPixel(currentLatitude, currentLongitude)
    /**
     * Each pair is the PNG bytes of one layer and the alpha it is drawn with. animationFrames
     * holds one such list per frame, and the animation copies them into overlayImages one after
     * another.
     */
    private var overlayImages: List<Pair<ByteArray, Double>> = emptyList()
    private var animationFrames: List<List<Pair<ByteArray, Double>>> = emptyList()
    private var frameNames: List<String> = emptyList()  // Store frame names
    /**
     * One value per frame, read from the blue channel of that frame's coded image. The chart shows
     * 255 as "?" and is hidden when every value is 255.
     */
    private var timeTo: List<Int> = emptyList()

    // Callback to trigger recomposition when data changes
    private var onStateChanged: (() -> Unit)? = null

    // Animation state
    private var isAnimating: Boolean = false
    /**
     * Index into frameNames for the time label under the chart. It is 0 unless the animation has
     * moved it.
     */
    private var currentFrameIndex: Int = 0

    /**
     * The queue is made lazily, on the first request. By then the activity already exists and can
     * serve as the Context.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(this)
    }

    // Refresh data when the app returns from background
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // The observer is attached to the process lifecycle, so this runs when the app as a whole
        // returns to the foreground, not on every activity event.
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            Log.d("Lifecycle", "App resumed from background - refreshing data")
            refresh() // Refresh all data from API
            onStateChanged?.invoke()
        }
    }

    /**
     * Sends a GET and passes the body as text to onResult, or null on any Volley error. Both
     * callbacks run when Volley delivers the result, which by default is on the main thread, so
     * callers can write fields without locking.
     */
    fun fetchDataFromUrl(url: String, onResult: (String?) -> Unit) {
        println("Fetching text: $url")

        val request = object : StringRequest(
            Method.GET,
            url,
            Response.Listener { response ->
                onResult(response)
            },
            Response.ErrorListener {
                onResult(null)
            }
        ) {
            // The body is always decoded as UTF-8, not with the charset from the response headers.
            // A response with no data becomes an empty string, not an error.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                return try {
                    val body = response?.data?.let { String(it, Charset.forName("utf-8")) } ?: ""
                    Response.success(body, HttpHeaderParser.parseCacheHeaders(response))
                } catch (e: Exception) {
                    Response.error(VolleyError(e))
                }
            }
        }

        requestQueue.add(request)
    }

    /**
     * Same pattern as fetchDataFromUrl, but the raw response bytes are handed over unchanged, so
     * callers can decode them with BitmapFactory.
     */
    fun fetchImageFromUrl(imageUrl: String, onResult: (ByteArray?) -> Unit) {
        println("Fetching image: $imageUrl")

        val imageRequest = object : Request<ByteArray>(
            Method.GET,
            imageUrl,
            Response.ErrorListener { _ -> onResult(null) }
        ) {
            override fun parseNetworkResponse(response: NetworkResponse?): Response<ByteArray> {
                return try {
                    Response.success(
                        response?.data,
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: Exception) {
                    Response.error(VolleyError(e))
                }
            }

            // A plain Request has no listener of its own, so success is forwarded from here. A
            // missing body reaches onResult as null, the same as an error.
            override fun deliverResponse(response: ByteArray?) {
                onResult(response)
            }
        }

        requestQueue.add(imageRequest)
    }

    /**
     * The cache file holds two lines: latitude, then longitude. Missing lines or bad numbers leave
     * the default or last position in place. A missing file is created with the current position
     * so that later loads find it.
     */
    private fun loadPositionFromCache() {
        val cacheFile = File(filesDir, "position_cache.txt")
        if (cacheFile.exists()) {
            try {
                val lines = cacheFile.readText().split("\n")
                // A file with fewer than two lines is left alone, and the position is not changed.
                if (lines.size >= 2) {
                    currentLatitude = lines[0].toDouble()
                    currentLongitude = lines[1].toDouble()
                    currentPoint = MapGeometry().geoToPixel(currentLatitude, currentLongitude)
                    Log.d("PositionCache", "Loaded position: $currentLatitude, $currentLongitude")
                }
            } catch (e: Exception) {
                Log.e("PositionCache", "Error reading cache: ${e.message}")
                // Overwrite the unreadable cache with the current position
                savePositionToCache()
            }
        } else {
            // File doesn't exist, create it with default position
            Log.d("PositionCache", "Cache file not found, using default Poznań position")
            savePositionToCache()
        }
    }

    /**
     * Writes the format that loadPositionFromCache reads back. A failed write is only logged, and
     * the position in memory stays as it is.
     */
    private fun savePositionToCache() {
        val cacheFile = File(filesDir, "position_cache.txt")
        try {
            cacheFile.writeText("$currentLatitude\n$currentLongitude")
            Log.d("PositionCache", "Position saved to cache: $currentLatitude, $currentLongitude")
        } catch (e: Exception) {
            Log.e("PositionCache", "Error saving cache: ${e.message}")
        }
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. If both permissions are denied, neither branch matches and
     * nothing happens.
     */
    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                getCurrentLocation()
            }
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                getCurrentLocation()
            }
        }
    }

    /**
     * Uses the location at once when either permission is already held. Otherwise it asks for
     * both, and the result is handled by locationPermissionRequest above.
     */
    private fun checkLocationPermission() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                getCurrentLocation()
            }
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                getCurrentLocation()
            }
            else -> {
                locationPermissionRequest.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    private fun getCurrentLocation() {
        // The check is repeated here because the location call must not run without a granted
        // permission, and this method is also reached from the permission callback.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // This queries GPS_PROVIDER once, or NETWORK_PROVIDER when only the coarse permission is
        // granted; LocationManager.getCurrentLocation needs API 30. The callback runs on the main
        // executor.
        locationManager.getCurrentLocation(
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER,
            null,
            ContextCompat.getMainExecutor(this)
        ) { location ->
            if (location != null) {
                // The new position replaces the old one, is written to the cache and triggers a
                // full refresh, so every request below uses the new city, station and pixel.
                currentLatitude = location.latitude
                currentLongitude = location.longitude
                currentPoint = MapGeometry().geoToPixel(currentLatitude, currentLongitude)
                savePositionToCache()
                Log.d("Location", "New position: $currentLatitude, $currentLongitude")
                refresh()
            } else {
                Log.e("Location", "Nie udało się uzyskać lokalizacji")
            }
        }
    }

    /**
     * Starts all downloads without waiting for any of them. Results arrive in any order and each
     * callback fills its own field, so the screen fills in step by step.
     */
    private fun refresh() {
        // Clearing the base map hides the map until the new one arrives, because the map is only
        // drawn while imageData is not null. The screen changes only when the next callback calls
        // onStateChanged.
        imageData = null
        overlayImages = emptyList()
        animationFrames = emptyList()

        // Calculate map center position (proportional 0-1)
        // The proportional result is 0–1 on each axis: longitude becomes X and latitude becomes Y.
        val pointProportional = MapGeometry().geoToProportional(currentLatitude, currentLongitude)
        mapCenterX = pointProportional.lng
        mapCenterY = pointProportional.lat

        // Frame config
        val frameCount = 5
        // Each entry is a URL pattern and the alpha its layer is drawn with. %S puts each argument
        // in upper case. The visualPhenom pattern takes one file name, while the archive patterns
        // take a folder and then a file name.
        val layerConfig = listOf(
            "https://antistorm.eu/archive/%S/%S-radar-probabilitiesImg.png" to 0.2,
            "https://antistorm.eu/visualPhenom/%S-radar-visualPhenomenon.png" to 0.7,
            "https://antistorm.eu/archive/%S/%S-radar-velocityMapImg.png" to 1.0,
        )

        val miasta = Miasta()
        // antistormCityId is the id of the closest Antistorm location for the webservice query.
        val antistormCityId = miasta.getClosestAntistorm(currentLatitude, currentLongitude)

        // A null body or JSON that fails to decode sets the response to null, and WeatherData then
        // shows its loading text.
        fetchDataFromUrl("https://antistorm.eu/webservice.php?id=$antistormCityId") { result ->
            antistormResponse = if(result == null) {
                null
            } else {
                try {
                    Json.decodeFromString(AntistormResponse.serializer(), result)
                } catch (e: SerializationException) {
                    null
                }
            }

            onStateChanged?.invoke()
        }
        // The station id returned here goes into the path of the synop request.
        val stacjaImgw = miasta.getClosestImgw(currentLatitude, currentLongitude)

        fetchDataFromUrl("https://danepubliczne.imgw.pl/api/data/synop/id/$stacjaImgw") { result ->
            result?.let { jsonStr ->
                // A body that does not decode keeps the last temperature.
                val imgwResponse = try { Json.decodeFromString<ImgwData>(jsonStr) } catch (e: SerializationException) { return@let }
                println("Imgw data: $imgwResponse")
                // A temperature string that is not a number is shown as 0.
                temperature = imgwResponse.temperature.toDoubleOrNull() ?: 0.0
            }


            onStateChanged?.invoke()
        }


        // The base map is downloaded once per refresh and does not depend on the position.
        fetchImageFromUrl("https://antistorm.eu/map/final-map.png") { imgData ->
            imageData = imgData


            onStateChanged?.invoke()
        }

        // lastTimestamp + nazwa_folderu + nazwa_pliku
        val latestMap = mutableMapOf<String, List<String>>()
        // The radar layers depend on this response, so all their requests are started from inside
        // its callback.
        fetchDataFromUrl("https://antistorm.eu/ajaxPaths.php?lastTimestamp=0&type=radar") { body ->
            body?.let {
                // Lines are separated by "<br>" and have the form key:value,value,…. For example,
                // "nazwa_folderu:a,b,c" maps nazwa_folderu to [a, b, c]. Entries are indexed by
                // frame number.
                val lines = body.split("<br>")
                for (line in lines) {
                    val key = line.substringBefore(':')
                    val value = line.substringAfter(':')
                    val list = value.split(',')
                    latestMap[key] = list
                }
                frameNames = latestMap["nazwa_pliku"] ?: emptyList()
                // Store the most recent data timestamp
                lastData = Calendar.getInstance()
                // The timestamp is given in seconds and becomes milliseconds. When it is missing
                // or not a number, it is 0 and lastData is set to the epoch.
                lastData?.timeInMillis = (latestMap["timestamp"]?.get(0)?.toLongOrNull() ?: 0L) * 1000L  // ms

                // One mutable list per frame. The layer callbacks append to these lists, and they
                // are copied into animationFrames only when every layer has arrived.
                val framesLists = mutableListOf<MutableList<Pair<ByteArray, Double>>>()
                for (i in 0 until frameCount) {
                    framesLists.add(mutableListOf())
                }
                // With 3 layers and 5 frames, total is 15. fetched counts only successful
                // downloads, so one failed layer leaves animationFrames empty until the next
                // refresh.
                val total = layerConfig.size * frameCount
                var fetched = 0
                val ref = latestMap["nazwa_folderu"]?.get(0)
                val fn = latestMap["nazwa_pliku"]?.get(0)
                // Only the first entry of the folder and file lists is used, so this image belongs
                // to frame index 0.
                fetchImageFromUrl("https://antistorm.eu/archive/$ref/$fn-radar-sumTimeLeftImg.png") { imgData ->
                    if (imgData != null) {
                        val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)

                        // Reads the single pixel at the user's position. The red and blue channels
                        // carry the values kept in timeLeft and odbiciowosc.
                        val pixelVal = bmp.getPixel(currentPoint.x, currentPoint.y)
                        val simpleColor = SimpleColor(pixelVal)

                        odbiciowosc = simpleColor.b
                        timeLeft = simpleColor.r

                        println("Pixel radar color at Poznan: $simpleColor ")

                        onStateChanged?.invoke()
                    }
                }
                // Counts coded images that have been decoded. timeTo is published only when all
                // five have arrived, so the chart never shows a partly filled list.
                var fetchedTimes = 0
                // Holds one slot per frame.
                val timeToArray = MutableList(frameCount) { 0 }



                // Each frame gets one coded-image request and one request per layer in
                // layerConfig. The frame index is captured by each callback, so results land in
                // the right slot in whatever order they arrive.
                for (frame in 0 until frameCount) {
                    val ref = latestMap["nazwa_folderu"]?.get(frame)
                    val fn = latestMap["nazwa_pliku"]?.get(frame)

                    // The blue channel at the user's pixel is stored in this frame's slot of
                    // timeToArray.
                    fetchImageFromUrl("https://antistorm.eu/archive/$ref/$fn-radar-codedImg.png") { imgData ->
                        if (imgData != null) {
                            val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)

                            val pixelVal = bmp.getPixel(currentPoint.x, currentPoint.y)
                            val simpleColor = SimpleColor(pixelVal)

                            timeToArray[frame] = simpleColor.b

                            fetchedTimes++

                            if (fetchedTimes == frameCount) {
                                // Copied so that later writes to timeToArray cannot change the
                                // list the UI holds.
                                timeTo = timeToArray.toList()
                                // Trigger recomposition when all data is ready
                                onStateChanged?.invoke()
                            }
                        }
                    }

                    for ((layerPattern, opacity) in layerConfig) {
                        // The visualPhenom layer is named by the nazwa_pliku_front list. The other
                        // layers use the folder and file lists of the same frame.
                        val urlForFrame = if (layerPattern.startsWith("https://antistorm.eu/visualPhenom/")) {
                            val fnFront = latestMap["nazwa_pliku_front"]?.get(frame)

                            String.format(layerPattern, fnFront)
                        } else {
                            val ref = latestMap["nazwa_folderu"]?.get(frame)
                            val fn = latestMap["nazwa_pliku"]?.get(frame)
                            String.format(layerPattern, ref, fn)
                        }

                        fetchImageFromUrl(urlForFrame) { imgData ->
                            if (imgData != null) {
                                // Layers are appended in the order their responses arrive, so the
                                // drawing order inside a frame follows that order and not the
                                // order of layerConfig.
                                framesLists[frame].add(imgData to opacity)
                                fetched++

                                // Ya tenemos el frame 0 completo: podemos mostrar una imagen base
                                if (frame == 0 && framesLists[0].size == layerConfig.size && overlayImages.isEmpty()) {
                                    // The isEmpty check makes this happen at most once per
                                    // refresh, because refresh cleared overlayImages. The static
                                    // view gets frame 0 while the other frames are still loading.
                                    overlayImages = framesLists[0].toList()
                                    // Trigger recomposition when base image is ready
                                    onStateChanged?.invoke()
                                }

                                // Runs once, when the last successful layer raises fetched to
                                // total. Until then animationFrames stays empty, and the play
                                // button does nothing.
                                if (fetched == total) {
                                    // Todas las capas descargadas
                                    animationFrames = framesLists.toList()
                                    // Trigger recomposition when all frames are ready
                                    onStateChanged?.invoke()
                                }
                            }
                            // Trigger recomposition in any case
                            onStateChanged?.invoke()
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the cached position before the first refresh, so the first requests use the last known
     * position instead of the default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Load position from cache or use default Poznań position
        loadPositionFromCache()

        // Register Lifecycle observer to refresh data when app resumes
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        // The screen reads the activity fields directly. Recomposition comes only from
        // refreshCounter, which onStateChanged increments, so onStateChanged stays null and its
        // calls do nothing until this content is first composed.
        setContent {
            Antistorm2Theme {
                // State variable to trigger recomposition
                val refreshCounter = remember { mutableStateOf(0) }
                val animationTrigger = remember { mutableStateOf(0) }

                // Set global callback to trigger recomposition
                onStateChanged = remember {
                    {
                        // remember keeps the same lambda across recompositions. Each call changes
                        // a state value that the Column reads, which schedules a redraw with the
                        // current field values.
                        refreshCounter.value++
                        println("recomposing")
                    }
                }

                // Animation effect - loops through frames when animating
                LaunchedEffect(isAnimating, animationTrigger.value) {
                    // isAnimating is a plain field, so a change to it alone does not restart this
                    // effect. The toggle also increments animationTrigger, which changes a key and
                    // restarts it. The loop checks isAnimating before every frame and ends after
                    // the delay that follows a stop.
                    if (isAnimating && animationFrames.isNotEmpty()) {
                        var frameIndex = animationFrames.size - 1  // Start from last frame
                        while (isAnimating && animationFrames.isNotEmpty()) {
                            overlayImages = animationFrames[frameIndex]
                            currentFrameIndex = frameIndex
                            // The index counts down from the last frame and wraps. With 5 frames
                            // the order is 4, 3, 2, 1, 0, 4, 3, and so on.
                            frameIndex = (frameIndex - 1).let { if (it < 0) animationFrames.size - 1 else it }  // Go backwards, wrapping to the last frame
                            onStateChanged?.invoke()
                            delay(500L) // 500 ms = 2 FPS
                        }
                    }
                }
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    // Reading refreshCounter.value forces recomposition when data changes
                    Column(modifier = Modifier.padding(innerPadding)) {
                        if (refreshCounter.value >= 0) {
                            // Pass current frame name to WeatherData
                            val currentFrameName = if (frameNames.isNotEmpty() && currentFrameIndex < frameNames.size) {
                                // The size check keeps a stale index from a longer frame list from
                                // going out of range after a refresh.
                                frameNames[currentFrameIndex]
                            } else null

                            // The buttons only call back into the activity. Play/pause, refresh
                            // and location all change activity fields, and the screen updates
                            // through onStateChanged.
                            WeatherData(
                                response = antistormResponse,
                                temperature = temperature,
                                dBz = odbiciowosc,
                                hoursLeft = timeLeft,
                                time = lastData,
                                isPlaying = isAnimating,
                                onAnimationToggle = {
                                    isAnimating = !isAnimating
                                    // Show the first frame again once the animation stops
                                    if (!isAnimating && animationFrames.isNotEmpty()) {
                                        // When the animation stops, the view goes back to frame 0
                                        // and the time label shows that frame's name again.
                                        overlayImages = animationFrames[0]
                                        currentFrameIndex = 0
                                    }
                                    onStateChanged?.invoke()
                                    animationTrigger.value++
                                },
                                onLocationRequest = {
                                    checkLocationPermission()
                                },
                                onRefreshRequest = {
                                    refresh()
                                },
                                frameName = currentFrameName,
                                timeTo = timeTo,
                                modifier = Modifier
                            )
                            // The map and its overlays appear only once the base map has arrived.
                            // Overlays that arrive earlier stay in the field until then.
                            imageData?.let { data ->
                                ZoomableImage(
                                    imageData = data,
                                    overlays = overlayImages,
                                    defaultX = mapCenterX,
                                    defaultY = mapCenterY,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
        }

        // Runs after setContent, so the results are delivered to a screen that has already
        // registered onStateChanged.
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer belongs to the process lifecycle, which outlives this activity, so it is
        // removed here. Otherwise it would keep refreshing a destroyed activity.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }
}

/**
 * Haversine distance on a sphere of radius 6371 km. One degree of latitude difference at the same
 * longitude gives about 111.2 km.
 */
fun getDistanceFromLatLonInKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val latDiff = Math.toRadians(lat2 - lat1)
    val longDiff = Math.toRadians(lon2 - lon1)
    val a = sin(latDiff / 2) * sin(latDiff / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(longDiff / 2) * sin(longDiff / 2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return 6371.0 * c
}

/**
 * The base map and every overlay fill the same box and share one graphicsLayer transform, so they
 * stay aligned while the user zooms and pans.
 */
@Composable
fun ZoomableImage(
    imageData: ByteArray,
    overlays: List<Pair<ByteArray, Double>> = listOf(),
    defaultX: Double,
    defaultY: Double,
    modifier: Modifier = Modifier
) {
    // The view starts zoomed in six times. The offsets are remembered per default centre, so a new
    // position resets them before the effect below sets them again.
    var scale by remember { mutableStateOf(6.0) }
    var offsetX by remember(defaultX) { mutableStateOf(0.0) }
    var offsetY by remember(defaultY) { mutableStateOf(0.0) }
    var size by remember {mutableStateOf(IntSize.Zero) }
    // The bitmaps are decoded from the byte arrays again on every recomposition.
    val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

    LaunchedEffect(defaultX, defaultY) {
        // Does nothing until the box has been measured, because the offset is scaled by the box
        // size.
        if ((size.width <= 0) or (size.height <=0)) return@LaunchedEffect
        // offsetX = (0.5 − defaultX) × scale × width. For example, defaultX 0.3, scale 6 and width
        // 1000 give an offset of 1200 px, which moves the map right so that the point left of
        // centre comes to the middle.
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
                // Gestures are read in the layer's own coordinates, because pointerInput comes
                // after graphicsLayer in the chain. The pan and pivot values are therefore
                // multiplied by scale to match the offsets, which are in screen pixels.
                detectTransformGestures { centroid, pan, zoom, _ ->
                    if ((zoom != 1.0F) && size.width > 0 && size.height > 0) {
                        val oldScale = scale
                        // Zoom is kept between 1× and 10×.
                        val newScale = (scale * zoom).coerceIn(1.0, 10.0)

                        // The pivot is measured from the box centre because that is the layer's
                        // transform origin, and scaled and shifted to screen pixels like the offsets.
                        val pivotX = (centroid.x - size.width/2.0) * oldScale + offsetX
                        val pivotY = (centroid.y - size.height/2.0) * oldScale + offsetY
                        // Example: with offset 0, a change from 2× to 4× and the centroid 100 px
                        // right of centre, pivotX is 200 and scaleChange is 2, so offsetX becomes
                        // (0 − 200) × 2 + 200 = −200. The point under the fingers stays in place.
                        val scaleChange = newScale / oldScale

                        // Adjust offset so that the zoom centers around the gesture centroid
                        offsetX = (offsetX - pivotX) * scaleChange + pivotX
                        offsetY = (offsetY - pivotY) * scaleChange + pivotY
                        scale = newScale
                    }
                    // At 1× the map exactly fills the box, so the offsets are reset and panning is
                    // ignored.
                    if (scale == 1.0) {
                        offsetX = 0.0
                        offsetY = 0.0
                    } else {
                        // Panning applies after any zoom step in the same event.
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
        // Overlays are drawn in list order, each above the previous one, with its alpha applied
        // through its own graphics layer.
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
 * Halves the raw byte and caps the result at 100. For example, 150 gives 75 and 255 gives 127,
 * which is capped to 100.
 */
fun byteToProbability(b: UByte): Int {
    val u = b.toUInt()
    val newU = (u/2u).coerceAtMost(100u)
    return newU.toInt()
}

/**
 * Maps dBZ ranges to intensity labels. The upper bound of each range is inclusive. Values at or
 * below 7, and values above 65, keep the initial label. For example, 40 falls in the range above
 * 35 and up to 45.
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
 * Converts dBZ to reflectivity with 10^(dBz/10), then computes (Z/200)^0.625 and rounds to one
 * decimal place. For example, 40 dBZ gives Z = 10000, then 50^0.625 ≈ 11.53, which is shown as
 * 11.5 mm/h.
 */
fun rawRad_DBZtoMMpH(dBz: Int): Double {
    val mm = (10.0.pow((dBz/10.0))/200.0).pow(0.625);
    return round(mm*10)/10.0
}

/**
 * Builds the forecast text from the activity values. The play, refresh and location buttons sit in
 * a column beside it, and the chart and frame time sit below. It holds no state of its own, so
 * every input comes from the caller.
 */
@Composable
fun WeatherData(response: AntistormResponse?, temperature: Double, dBz: Int, hoursLeft: Int, time: Calendar?, isPlaying: Boolean, onAnimationToggle: ()->Unit, onLocationRequest: ()->Unit, onRefreshRequest: ()->Unit, frameName: String?, timeTo: List<Int>, modifier: Modifier = Modifier) {
    // Each part is added only when its condition holds, so missing data leaves out whole lines.
    // When there is no response, six newlines give the placeholder a height of several lines.
    val forecast = (if (response != null) {
        val baseTime = time ?: Calendar.getInstance()
        val sdf = SimpleDateFormat("HH:mm")

        "Miasto: ${response.city}\n" +
        "Temperatura: ${temperature.roundToInt()}°C\n" +
        (if (response.stormProbability > 0u) {
            // The minutes are added to a copy so that baseTime stays unchanged for the rain line.
            val arrivalTime = Calendar.getInstance()
            // Example: a base time of 14:50 with stormTime 25 shows 15:15. When stormTime is 0,
            // the storm part has no newline at its end, so the next part continues on the same
            // line.
            arrivalTime.timeInMillis = baseTime.timeInMillis
            arrivalTime.add(Calendar.MINUTE, response.stormTime.toInt())
            "⛈️: ${byteToProbability(response.stormProbability)}%" +
            (if (response.stormTime > 0u) {
                " ${response.stormTime} min. - ${sdf.format(arrivalTime.time)}\n"
            } else "")
        } else "") +
        (if (response.rainProbability > 0u) {
            // The rain part always prints its minutes and time, even when rainTime is 0, and then
            // the arrival time equals the base time.
            val arrivalTime = Calendar.getInstance()
            arrivalTime.timeInMillis = baseTime.timeInMillis
            arrivalTime.add(Calendar.MINUTE, response.rainTime.toInt())
            "🌧️: ${byteToProbability(response.rainProbability)}%" +
            " ${response.rainTime} min. - ${sdf.format(arrivalTime.time)}\n"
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
    // The Text takes weight 1, so long lines wrap, and the button column keeps its own width on
    // the right.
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
                        contentDescription = "Location"
                    )
                }
            }
        }
        // The chart is hidden when the list is empty, and also when every value is 255, so that it
        // never shows only unknown bars.
        if (timeTo.isNotEmpty() && (timeTo.min() != 255)) {
            BarChart(timeTo, modifier = Modifier.padding(16.dp))
        }
        // frameName holds hour and minute joined by '-', and each part is padded to two digits. "7-5" is
        // shown as "07:05".
        Text(
            "Godzina: ${if (frameName != null) frameName.substringBefore('-').padStart(2, '0') + ":" + frameName.substringAfter('-').padStart(2, '0') else ""}",
            modifier = Modifier.padding(start = 8.dp, end = 8.dp)
        )
    }
}

/**
 * A fixed 120 dp column with the label at the top and the bar at the bottom. The bar is 100 dp
 * times fraction, so 0.5 gives 50 dp.
 */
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
        // The spacer takes up the free height, which pushes the bar down so that bars of different
        // heights share one baseline.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .width(30.dp)
                .height(100.dp * fraction)
                .background(barColor)
        )
    }
}

/**
 * Values are reversed, so the highest frame index is drawn on the left.
 */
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
            // Bar height is (255 − value) / 255. A value of 0 gives a full bar, 51 gives 0.8, and
            // 255 gives no bar and the "?" label.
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

/**
 * A bordered box with its label set on the top border line. The label's surface-coloured
 * background covers the border behind it.
 */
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
                // Both children are measured with the same constraints, and the order of the
                // children in content decides which measurable is the box and which is the label.
                val contentPlaceable = measurables[0].measure(constraints)
                val labelPlaceable = measurables[1].measure(constraints)

                val labelHeight = labelPlaceable.height
                // The box is moved down by half the label height, so its border runs through the
                // middle of the label. For example, a 40 px label puts the box at y = 20 and adds
                // 20 px to the height. The label is placed 8 px from the start edge.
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
