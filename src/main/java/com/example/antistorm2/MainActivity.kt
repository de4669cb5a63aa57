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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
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
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

class MainActivity : ComponentActivity() {
    private var antistormResponse: AntistormResponse? = null
    private var temperature: Double = 0.0
    private var odbiciowosc: Int = 0
    private var timeLeft: Int = 0
    private var lastData: Calendar? = null
    private var imageData: ByteArray? = null
    /**
     * 0.5 centres the map until refresh computes the real position.
     */
    private var mapCenterX: Double = 0.5
    private var mapCenterY: Double = 0.5
    var currentLatitude: Double = 52.39757785795581  // Default to Poznań
    var currentLongitude: Double = 16.9217876411375
    /**
     * Starts at the pixel for the default coordinates, so pixel lookups work before any cache or
     * GPS update.
     */
    var currentPoint: MapGeometry.Point = MapGeometry().geoToPixel(currentLatitude, currentLongitude)
    private var overlayImages: List<Pair<ByteArray, Double>> = emptyList()
    private var animationFrames: List<List<Pair<ByteArray, Double>>> = emptyList()
    private var frameNames: List<String> = emptyList()  // Store frame names
    private var timeTo: List<Int> = emptyList()

    // Callback to trigger recomposition when data changes
    private var onStateChanged: (() -> Unit)? = null

    // Animation state
    private var isAnimating: Boolean = false
    private var currentFrameIndex: Int = 0

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(this)
    }

    // Refresh data when the app returns from background
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // The process-level observer fires whenever the whole app comes to the foreground. That
        // includes the first launch, after the refresh in onCreate.
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            Log.d("Lifecycle", "App resumed from background - refreshing data")
            refresh() // Refresh all data from API
            onStateChanged?.invoke()
        }
    }

    fun fetchDataFromUrl(url: String, onResult: (String?) -> Unit) {
        println("Fetching text: $url")

        val request = object : StringRequest(
            Method.GET,
            url,
            Response.Listener { response ->
                onResult(response)
            },
            Response.ErrorListener {
                // Any network or HTTP error reaches the caller as null, with no detail.
                onResult(null)
            }
        ) {
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                return try {
                    // Volley's default StringRequest takes the charset from Content-Type; this
                    // override always decodes the body as UTF-8, and a missing body becomes ""
                    // rather than an error.
                    val jsonString = response?.data?.let { String(it, Charset.forName("utf-8")) } ?: ""
                    Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response))
                } catch (e: Exception) {
                    Response.error(VolleyError(e))
                }
            }
        }

        requestQueue.add(request)
    }

    fun fetchImageFromUrl(imageUrl: String, onResult: (ByteArray?) -> Unit) {
        println("Fetching image: $imageUrl")

        val imageRequest = object : Request<ByteArray>(
            Method.GET,
            imageUrl,
            Response.ErrorListener { _ -> onResult(null) }
        ) {
            override fun parseNetworkResponse(response: NetworkResponse?): Response<ByteArray> {
                return try {
                    // A response with no body succeeds with null, which callers treat the same as
                    // a failed request.
                    Response.success(
                        response?.data,
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: Exception) {
                    Response.error(VolleyError(e))
                }
            }

            // Volley delivers responses on the main thread, so every onResult here runs there, and
            // the counters and fields changed in refresh callbacks are never touched concurrently.
            override fun deliverResponse(response: ByteArray?) {
                onResult(response)
            }
        }

        requestQueue.add(imageRequest)
    }

    private fun loadPositionFromCache() {
        val cacheFile = File(filesDir, "position_cache.txt")
        if (cacheFile.exists()) {
            try {
                // The format is latitude on line one and longitude on line two, written by
                // savePositionToCache. A file with fewer than two lines silently keeps the current
                // values.
                val lines = cacheFile.readText().split("\n")
                if (lines.size >= 2) {
                    currentLatitude = lines[0].toDouble()
                    currentLongitude = lines[1].toDouble()
                    val geo = MapGeometry()
                    currentPoint = geo.geoToPixel(currentLatitude, currentLongitude)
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
            // The file is created with the defaults, so later reads find it.
            savePositionToCache()
        }
    }

    private fun savePositionToCache() {
        val cacheFile = File(filesDir, "position_cache.txt")
        try {
            cacheFile.writeText("$currentLatitude\n$currentLongitude")
            Log.d("PositionCache", "Position saved to cache: $currentLatitude, $currentLongitude")
        } catch (e: Exception) {
            Log.e("PositionCache", "Error saving cache: ${e.message}")
        }
    }

    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            // A fine grant is checked first. A coarse-only grant also proceeds, and denying both
            // leaves the cached or default position.
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                getCurrentLocation()
            }
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                getCurrentLocation()
            }
        }
    }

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

    /**
     * The permission check is repeated here because this is also reached from the permission
     * callback.
     */
    private fun getCurrentLocation() {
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

        // This queries GPS_PROVIDER once; LocationManager.getCurrentLocation needs API 30. The
        // callback runs on the main executor.
        locationManager.getCurrentLocation(
            LocationManager.GPS_PROVIDER,
            null,
            ContextCompat.getMainExecutor(this)
        ) { location ->
            if (location != null) {
                currentLatitude = location.latitude
                currentLongitude = location.longitude
                val geo = MapGeometry()
                currentPoint = geo.geoToPixel(currentLatitude, currentLongitude)
                savePositionToCache()
                Log.d("Location", "New position: $currentLatitude, $currentLongitude")
                // Position is saved before refresh so a restart shows data for the same place.
                refresh()
            } else {
                Log.e("Location", "Nie udało się uzyskać lokalizacji")
            }
        }
    }

    private fun refresh() {
        // Clearing these re-arms the frame-0 check below and leaves the animation loop with no
        // frames until new ones arrive.
        imageData = null
        overlayImages = emptyList()
        animationFrames = emptyList()

        // Calculate map center position (proportional 0-1)
        val geoAdvanced = MapGeometry()
        // The proportional result is 0–1 on each axis: longitude becomes X and latitude becomes Y.
        val pointProportional = geoAdvanced.geoToProportional(currentLatitude, currentLongitude)
        mapCenterX = pointProportional.lng
        mapCenterY = pointProportional.lat

        // Frame config
        val frameCount = 5
        val layerConfig = listOf(
            "https://antistorm.eu/archive/%S/%S-radar-probabilitiesImg.png" to 0.2,
            "https://antistorm.eu/visualPhenom/%S-radar-visualPhenomenon.png" to 0.7,
            "https://antistorm.eu/archive/%S/%S-radar-velocityMapImg.png" to 1.0,
        )

        val miasta = Miasta()
        // zaPalikiMiasto is the id of the closest Antistorm location for the webservice query.
        val zaPalikiMiasto = miasta.getClosestAntistorm(currentLatitude, currentLongitude)

        fetchDataFromUrl("https://antistorm.eu/webservice.php?id=$zaPalikiMiasto") { result ->
            antistormResponse = if(result == null) {
                null
            } else {
                Json.decodeFromString(AntistormResponse.serializer(), result)

            }

            onStateChanged?.invoke()
        }
        val stacjaImgw = miasta.getClosestImgw(currentLatitude, currentLongitude)

        fetchDataFromUrl("https://danepubliczne.imgw.pl/api/data/synop/id/$stacjaImgw") { result ->
            result?.let { jsonStr ->
                val imgwResponse = Json.decodeFromString<ImgwData>(jsonStr)
                println("Imgw data: $imgwResponse")
                // A non-numeric temperature shows as 0.0.
                temperature = imgwResponse.temperature.toDoubleOrNull() ?: 0.0
            }


            onStateChanged?.invoke()
        }


        fetchImageFromUrl("https://antistorm.eu/map/final-map.png") { imgData ->
            imageData = imgData


            onStateChanged?.invoke()
        }

        // 4) lastTimestamp + nazwa_folderu + nazwa_pliku
        val latestMap = mutableMapOf<String, List<String>>()
        fetchDataFromUrl("https://antistorm.eu/ajaxPaths.php?lastTimestamp=0&type=radar") { jsonString ->
            jsonString?.let {
                // The body is "key:v1,v2,..." entries separated by "<br>". A repeated key keeps
                // its last list; a line without ':' becomes both its own key and its own single
                // value.
                val lines = jsonString.split("<br>")
                for (line in lines) {
                    val key = line.substringBefore(':')
                    val value = line.substringAfter(':')
                    val list = value.split(',')
                    latestMap[key] = list
                }
                frameNames = latestMap["nazwa_pliku"] ?: emptyList()
                // Store the most recent data timestamp
                lastData = Calendar.getInstance()
                // The timestamp is in seconds and is scaled to milliseconds, so 1000 becomes
                // 1,000,000. A missing or non-numeric value gives epoch 0.
                lastData?.timeInMillis = (latestMap["timestamp"]?.get(0)?.toLongOrNull() ?: 0L) * 1000L  // ms

                val framesLists = mutableListOf<MutableList<Pair<ByteArray, Double>>>()
                // There is one list per frame index, so layers stay grouped by frame however their
                // downloads interleave.
                for (i in 0 until frameCount) {
                    framesLists.add(mutableListOf())
                }
                // With 3 layers and 5 frames, total is 15. Only successful downloads increment
                // fetched, so one failed layer keeps animationFrames empty until the next refresh.
                val total = layerConfig.size * frameCount
                var fetched = 0
                // The sumTimeLeft image uses only the first folder and file entries.
                val ref = latestMap["nazwa_folderu"]?.get(0)
                val fn = latestMap["nazwa_pliku"]?.get(0)
                fetchImageFromUrl("https://antistorm.eu/archive/$ref/$fn-radar-sumTimeLeftImg.png") { imgData ->
                    if (imgData != null) {
                        val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)

                        // currentPoint is in this bitmap's pixel coordinates. The blue channel
                        // feeds odbiciowosc and the red channel feeds timeLeft.
                        val pixelVal = bmp.getPixel(currentPoint.x, currentPoint.y)
                        val simpleColor = SimpleColor(pixelVal)

                        odbiciowosc = simpleColor.b
                        timeLeft = simpleColor.r

                        println("Pixel radar color at Poznan: $simpleColor ")

                        onStateChanged?.invoke()
                    }
                }
                var fetchedTimes = 0
                // Holds one slot per frame and must stay the same length as frameCount.
                val timeToArray = mutableListOf(0,0,0,0,0)



                for (frame in 0 until frameCount) {
                    val ref = latestMap["nazwa_folderu"]?.get(frame)
                    val fn = latestMap["nazwa_pliku"]?.get(frame)

                    fetchImageFromUrl("https://antistorm.eu/archive/$ref/$fn-radar-codedImg.png") { imgData ->
                        if (imgData != null) {
                            val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)

                            val pixelVal = bmp.getPixel(currentPoint.x, currentPoint.y)
                            val simpleColor = SimpleColor(pixelVal)

                            // Each result is written by frame index, so timeTo keeps frame order
                            // even when responses arrive out of order.
                            timeToArray[frame] = simpleColor.b

                            fetchedTimes++

                            if (fetchedTimes == 5) {
                                timeTo = timeToArray.toList()
                                // Trigger recomposition when all data is ready
                                onStateChanged?.invoke()
                            }
                        }
                    }

                    for ((layerPattern, opacity) in layerConfig) {
                        // The visualPhenom layer has one placeholder filled from
                        // nazwa_pliku_front. The others take folder and file. %S inserts each
                        // value upper-cased.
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
                                // Layers are appended in arrival order, not layerConfig order;
                                // each opacity stays paired with its own bytes.
                                framesLists[frame].add(imgData to opacity)
                                fetched++

                                // Ya tenemos el frame 0 completo: podemos mostrar una imagen base
                                if (frame == 0 && framesLists[0].size == layerConfig.size && overlayImages.isEmpty()) {
                                    overlayImages = framesLists[0].toList()
                                    // Trigger recomposition when base image is ready
                                    onStateChanged?.invoke()
                                }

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Load position from cache or use default Poznań position
        loadPositionFromCache()

        // Register Lifecycle observer to refresh data when app resumes
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        setContent {
            Antistorm2Theme {
                // State variable to trigger recomposition
                val refreshCounter = remember { mutableStateOf(0) }
                val animationTrigger = remember { mutableStateOf(0) }

                // Set global callback to trigger recomposition
                onStateChanged = remember {
                    {
                        refreshCounter.value++
                        println("recomposing")
                    }
                }

                // Animation effect - loops through frames when animating
                LaunchedEffect(isAnimating, animationTrigger.value) {
                    if (isAnimating && animationFrames.isNotEmpty()) {
                        var frameIndex = animationFrames.size - 1  // Start from last frame
                        while (isAnimating && animationFrames.isNotEmpty()) {
                            overlayImages = animationFrames[frameIndex]
                            currentFrameIndex = frameIndex
                            // With 5 frames the order is 4, 3, 2, 1, 0, 4, and so on. isAnimating
                            // is rechecked only every 500 ms.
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
                                frameNames[currentFrameIndex]
                            } else null

                            WeatherData(
                                antistormResponse = antistormResponse,
                                temperature = temperature,
                                odbiciowosc = odbiciowosc,
                                timeLeft = timeLeft,
                                lastData = lastData,
                                isAnimating = isAnimating,
                                onAnimationToggle = {
                                    isAnimating = !isAnimating
                                    // Show the first frame again once the animation stops
                                    if (!isAnimating && animationFrames.isNotEmpty()) {
                                        // Stopping always resets to frame 0, which is the frame
                                        // shown before any animation.
                                        overlayImages = animationFrames[0]
                                        currentFrameIndex = 0
                                    }
                                    onStateChanged?.invoke()
                                    animationTrigger.value++
                                },
                                onLocationClick = {
                                    checkLocationPermission()
                                },
                                onRefreshClick = {
                                    refresh()
                                },
                                frameNames = currentFrameName,
                                timeTo = timeTo,
                                modifier = Modifier
                            )
                            imageData?.let { data ->
                                ZoomableImage(
                                    imageData = data,
                                    overlayImages = overlayImages,
                                    centerX = mapCenterX,
                                    centerY = mapCenterY,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
        }

        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with addObserver in onCreate, so a destroyed activity is no longer refreshed.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }
}
