/*
 * Finds the built-in station closest to a latitude/longitude pair in one of two fixed tables.
 * getClosestImgw scans the miastaImgw records, where each record carries its own coordinates and
 * numeric id, and returns that id. getClosestAntistorm scans three parallel lists and returns the
 * winning position. The names are in miastaArr, and the coordinates are in miastaLatArr and
 * miastaLngArr. Both methods run the same linear nearest-neighbour scan over
 * getDistanceFromLatLonInKm. They keep only local state, so calls can come in any order on any
 * instance.
 */
package com.example.antistorm2

/**
 * Every table is an instance property, so each Miasta() builds its own lists. The properties are
 * declared below the methods but are initialized during construction, so they are filled before
 * any method can be called on the instance.
 */
class Miasta {
    //mamy miasta z danymi z IMGW
    // lat, lng, id
    data class Miasto(
        val name: String,
        val lat: Double,
        val lng: Double,
        val id: Int
    )

    //wiadomo ze nasze dane zawieraja lat, lng
    // ale nie zawieraja id

    fun getClosestAntistorm(lat: Double, lon: Double): Int {
        /**
         * Holds a position in the three parallel lists, not a station id. If miastaArr were empty
         * the loop would not run and 0 would come back.
         */
        var closestIdx = 0
        /**
         * Starting at Double.MAX_VALUE lets the first finite distance replace it. Index 0
         * therefore wins the first pass, and later entries must beat its distance.
         */
        var closestDist = Double.MAX_VALUE

        /**
         * Iterates over the indices of miastaArr, so miastaLatArr and miastaLngArr must hold an
         * entry at every one of those indices. If either coordinate list is shorter, get throws an
         * IndexOutOfBoundsException partway through the scan.
         */
        for(i in miastaArr.indices) {
            // Station coordinates go first and the query point second. For i = 10 the call reads
            // 53.139 and 23.159, the pair stored for Białystok, which sits at index 10 of
            // miastaArr.
            val curDist = getDistanceFromLatLonInKm(miastaLatArr[i], miastaLngArr[i], lat, lon)
            // Strict less-than keeps the earliest index on ties: if indices 3 and 7 both give 4.2,
            // closestIdx stays 3. A NaN distance compares false, so such an entry is never picked.
            if(curDist < closestDist) {
                // Distance and index are updated together, so closestDist always belongs to the
                // entry at closestIdx.
                closestDist = curDist
                closestIdx = i
            }
        }
        /**
         * The result is a position that indexes miastaArr, miastaLatArr and miastaLngArr alike.
         * For example, 10 comes back when the Białystok coordinates win, and the caller can read
         * the name or the coordinates back with it.
         */
        return closestIdx
    }
    /**
     * Runs the same scan as getClosestAntistorm, but over Miasto records that carry their
     * coordinates with them. No separate lists have to stay aligned here.
     */
    fun getClosestImgw(lat: Double, lon: Double): Int {
        // If miastaImgw were empty this would stay 0, and the final miastaImgw[0] lookup would
        // throw instead of returning a default.
        var closestIdx = 0
        var closestDist = Double.MAX_VALUE

        for(i in miastaImgw.indices) {
            // Keeps the same argument order as the other scan: record coordinates first, then the
            // query point.
            val curDist = getDistanceFromLatLonInKm(miastaImgw[i].lat, miastaImgw[i].lng, lat, lon)
            // Ties again keep the earliest record in list order, so moving a record earlier can
            // change which id wins when two distances are equal.
            if(curDist < closestDist) {
                closestDist = curDist
                closestIdx = i
            }
        }
        // Turns the winning position into the record's id. When the Warszawa record (52.259,
        // 21.02) wins, the result is 12375 rather than its position 54. These ids are a different
        // kind of value from getClosestAntistorm's positions, so the two results must not be
        // mixed.
        return miastaImgw[closestIdx].id
    }

    /**
     * Each record holds a name, a coordinate pair and the id that getClosestImgw returns. Records
     * are listed alphabetically, and that order matters only for ties. Most coordinates have three
     * decimals, while a few, such as Hel, Kasprowy Wierch and Śnieżka, keep full double precision.
     * The scan treats both kinds alike.
     */
    val miastaImgw = listOf(
        Miasto("Białystok",53.139,23.159,12295),
        Miasto("Bielsko Biała",49.819,19.049,12600),
        Miasto("Chojnice",53.7,17.569,12235),
        Miasto("Częstochowa",50.81,19.129,12550),
        Miasto("Elbląg",54.179,19.399,12160),
        Miasto("Gdańsk",54.36,18.639,12155),
        Miasto("Gorzów",52.741,15.277,12300),
        Miasto("Hel",54.60846797682107,18.800367437238037,12135),
        Miasto("Jelenia Góra",50.909,15.729,12500),
        Miasto("Kalisz",51.77,18.1,12435),
        Miasto("Kasprowy Wierch",49.23209318067659,19.981755036758482,12650),
        Miasto("Katowice",50.259,19.02,12560),
        Miasto("Kętrzyn",54.079,21.37,12185),
        Miasto("Kielce",50.889,20.649,12570),
        Miasto("Kłodzko",50.439,16.659,12520),
        Miasto("Koło",52.199,18.639,12345),
        Miasto("Kołobrzeg",54.189,15.569,12100),
        Miasto("Koszalin",54.189,16.18,12105),
        Miasto("Kozienice",51.59,21.55,12488),
        Miasto("Kraków",50.06,19.959,12566),
        Miasto("Krosno",49.7,21.759,12670),
        Miasto("Legnica",51.209,16.159,12415),
        Miasto("Lesko",49.47711239391252,22.328602522143754,12690),
        Miasto("Leszno",51.849,16.57,12418),
        Miasto("Lębork",54.549,17.75,12125),
        Miasto("Lublin",51.24,22.57,12495),
        Miasto("Łeba",54.75874408767285,17.5559709971156,12120),
        Miasto("Łódź",51.77,19.459,12465),
        Miasto("Mikołajki",53.80222071352153,21.570421528830828,12280),
        Miasto("Mława",53.12,20.36,12270),
        Miasto("Nowy Sącz",49.63,20.699,12660),
        Miasto("Olsztyn",53.779,20.489,12272),
        Miasto("Opole",50.679,17.94,12530),
        Miasto("Ostrołęka",53.09,21.569,12285),
        Miasto("Piła",53.149,16.739,12230),
        Miasto("Płock",52.55,19.7,12360),
        Miasto("Poznań",52.399,16.9,12330),
        Miasto("Przemyśl",49.79,22.78,12695),
        Miasto("Racibórz",50.09,18.219,12540),
        Miasto("Resko",53.77406751237804,15.407584770726848,12210),
        Miasto("Rzeszów",50.049,21.999,12580),
        Miasto("Sandomierz",50.689,21.74,12585),
        Miasto("Siedlce",52.169,22.28,12385),
        Miasto("Słubice",52.359,14.569,12310),
        Miasto("Sulejów",51.35531001399492,19.88414319669756,12469),
        Miasto("Suwałki",54.109,22.94,12195),
        Miasto("Szczecin",53.43,14.529,12205),
        Miasto("Szczecinek",53.71,16.689,12215),
        Miasto("Śnieżka",50.73594853388822,15.739666742729948,12510),
        Miasto("Świnoujście",53.909,14.249,12200),
        Miasto("Tarnów",50.009,20.99,12575),
        Miasto("Terespol",52.07299789381226,23.611509914689,12399),
        Miasto("Toruń",53.02,18.609,12250),
        Miasto("Ustka",54.58,16.85,12115),
        Miasto("Warszawa",52.259,21.02,12375),
        Miasto("Wieluń",51.219,18.569,12455),
        Miasto("Włodawa",51.549,23.559,12497),
        Miasto("Wrocław",51.11,17.03,12424),
        Miasto("Zakopane",49.289,19.959,12625),
        Miasto("Zamość",50.729,23.26,12595),
        Miasto("Zielona Góra",51.94,15.489,12400)
    )
    /**
     * Holds names only. The coordinates for each name sit at the same index in miastaLatArr and
     * miastaLngArr. Inserting, removing or reordering a name requires the same edit in both
     * coordinate lists, or every later name is paired with another place's coordinates. Some names
     * also appear in miastaImgw; Białystok at index 10 has the same 53.139, 23.159 there.
     */
    val miastaArr = listOf(
        "Aleksandrów Kujawski","Aleksandrów Łódzki","Andrychów","Augustów","Barlinek","Bartoszyce","Będzin","Bełchatów","Biała Podlaska","Białogard","Białystok","Bielawa","Bielsk Podlaski","Bielsko Biała","Bieruń","Biłgoraj","Biskupiec","Blachownia","Błonie","Bochnia","Bogatynia","Boguszów-Gorce","Bolesławiec","Braniewo","Brodnica","Brwinów","Brzeg","Brzeg Dolny","Brzesko","Brzeszcze","Brzeziny","Bukowno","Busko-Zdrój","Bydgoszcz","Bystrzyca Kłodzka","Bytom","Bytów","Chełm","Chełmek","Chełmno","Chełmża","Chodzież","Chojnice","Chojnów","Chorzów","Choszczno","Chrzanów","Ciechanów","Ciechocinek","Cieszyn","Czarna Białostocka","Czarnków","Czechowice-Dziedzice","Czeladź","Czersk","Czerwionka-Leszczyny","Częstochowa","Człuchów","Dąbrowa Górnicza","Dąbrowa Tarnowska","Darłowo","Dębica","Dęblin","Dębno","Dobre Miasto","Drawsko Pomorskie","Drezdenko","Działdowo","Dzierżoniów","Elbląg","Ełk","Garwolin","Gdańsk","Gdynia","Giżycko","Gliwice","Głogów","Głowno","Glubczyce","Głuchołazy","Gniezno","Gołdap","Goleniów","Golub-Dobrzyń","Góra","Góra Kalwaria","Gorlice","Gorzów Wielkopolski","Gostyń","Gostynin","Grajewo","Grodków","Grodzisk Mazowiecki","Grodzisk Wielkopolski","Grójec","Grudziądz","Gryfice","Gryfino","Gubin","Hajnówka","Hrubieszów","Iława","Inowrocław","Janikowo","Janów Lubelski","Jarocin","Jarosław","Jasło","Jastrzębie-Zdrój","Jawor","Jaworzno","Jędrzejów","Jelcz-Laskowice","Jelenia Góra","Józefów","Kalety","Kalisz","Kamień Pomorski","Kamienna Góra","Karczew","Kartuzy","Katowice","Kędzierzyn-Koźle","Kępno","Kętrzyn","Kęty","Kielce","Kłobuck","Kłodzko","Kluczbork","Knurów","Kobyłka","Kolno","Koło","Kołobrzeg","Koluszki","Konin","Końskie","Konstancin-Jeziorna","Konstantynów Łódzki","Koronowo","Kościan","Koscierzyna","Kostrzyn","Koszalin","Kowary","Kozienice","Kożuchów","Kraków","Krapkowice","Kraśnik","Krasnystaw","Krosno","Krosno Odrzańskie","Krotoszyn","Kruszwica","Krynica","Krzeszowice","Kudowa-Zdrój","Kutno","Kwidzyn","Lębork","Lędziny","Legionowo","Legnica","Leszno","Leżajsk","Libiąż","Lidzbark Warmiński","Limanowa","Lipno","Lobez","Lubaczów","Lubań","Lubartów","Lubawa","Lubin","Lublin","Lubliniec","Luboń","Lubsko","Lwowek Slaski","Łańcut","Łapy","Łask","Łaziska Gorne","Łęczna","Łęczyca","Łódź","Łomianki","Łomża","Łuków","Maków Mazowiecki","Malbork","Marki","Miastko","Miechów","Międzychód","Miedzyrzec Podlaski","Międzyrzecz","Mielec","Mikolów","Milanówek","Milicz","Mińsk Mazowiecki","Mława","Mogilno","Mońki","Morąg","Mosina","Mrągowo","Murowana Goślina","Myślenice","Myśliborz","Mysłowice","Myszków","Nakło nad Notecią","Namysłów","Nidzica","Nisko","Nowa Dęba","Nowa Ruda","Nowa Sól","Nowe Miasto Lubawskie","Nowogard","Nowy Dwór Gdański","Nowy Dwór Mazowiecki","Nowy Sącz","Nowy Targ","Nowy Tomyśl","Nysa","Oborniki","Oława","Olecko","Oleśnica","Olesno","Olkusz","Olsztyn","Opalenica","Opoczno","Opole","Opole Lubelskie","Orneta","Orzesze","Ostróda","Ostrołęka","Ostrów Mazowiecki","Ostrów Wielkopolski","Ostrowiec Świętokrzyski","Ostrzeszów","Oświęcim","Otwock","Ozimek","Ozorków","Pabianice","Parczew","Pasłęk","Piaseczno","Piastów","Piekary Śląskie","Pieszyce","Piła","Pińczów","Pionki","Piotrków Trybunalski","Pisz","Pleszew","Płock","Płońsk","Polaniec","Polczyn-Zdrój","Police","Polkowice","Poniatowa","Poręba","Poznań","Prudnik","Pruszcz Gdański","Pruszków","Przasnysz","Przemyśl","Przeworsk","Pszczyna","Pszów","Puck","Puławy","Pułtusk","Pyrzyce","Pyskowice","Rabka","Racibórz","Radlin","Radom","Radomsko","Radzionków","Radzyń Podlaski","Rawa Mazowiecka","Rawicz","Reda","Rogoźno","Ropczyce","Ruda Śląska","Rumia","Rybnik","Rydultowy","Ryki","Rypin","Rzeszów","Sandomierz","Sanok","Sępólno Krajeńskie","Siedlce","Siemianowice Śląskie","Siemiatycze","Sieradz","Sierpc","Skarzysko-Kamienna","Skawina","Skierniewice","Skoczów","Skwierzyna","Sławno","Słubice","Słupca","Słupsk","Sochaczew","Sokółka","Sokołow Podlaski","Solec Kujawski","Sopot","Sosnowiec","Stalowa Wola","Starachowice","Stargard Szczeciński","Starogard Gdański","Stary Sącz","Staszów","Strzegom","Strzelce Krajenskie","Strzelce Opolskie","Strzelin","Sucha Beskidzka","Suchedniów","Sulechów","Sulecin","Sulejówek","Suwałki","Swarzędz","Syców","Szamotuły","Szczecin","Szczecinek","Szczytno","Szprotawa","Sztum","Szubin","Szydłowiec","Śrem","Środa Wielkopolska","Świdnica","Świdnik","Świdwin","Świebodzice","Świebodzin","Świecie","Świętochłowice","Świnoujście","Tarnobrzeg","Tarnów","Tarnowskie Góry","Tczew","Tomaszów Lubelski","Tomaszów Mazowiecki","Toruń","Trzcianka","Trzebiatów","Trzebinia","Trzebnica","Tuchola","Turek","Tychy","Ustka","Ustroń","Ustrzyki Dolne","Wabrzezno","Wadowice","Wągrowiec","Wałbrzych","Wałcz","Warka","Warszawa","Węgorzewo","Węgrów","Wejherowo","Wesoła","Wieliczka","Wieluń","Wisła","Władysławowo","Włocławek","Włodawa","Włoszczowa","Wodzisław Śląski","Wojkowice","Wolbrom","Wołomin","Wołów","Wolsztyn","Wrocław","Wronki","Września","Wschowa","Wysokie Mazowieckie","Wyszków","Ząbkowice Śląskie","Zabrze","Zakopane","Zambrów","Zamość","Zawadzkie","Zawiercie","Zduńska Wola","Zdzieszowice","Zgierz","Zgorzelec","Ziębice","Zielona Góra","Zielonka","Złocieniec","Złotoryja","Złotów","Żabki","Żagań","Żary","Żnin","Żory","Żychlin","Żyrardów","Żywiec"
    )

    /**
     * Holds latitudes in degrees, paired with miastaArr by position only; the line breaks inside
     * the list carry no meaning. For example, index 13 is Bielsko Biała and holds 49.819, the same
     * latitude as its miastaImgw record.
     */
    val miastaLatArr = listOf(
        52.880, 51.820, 49.860, 53.839, 52.999, 54.249, 50.340, 51.369, 52.039, 54.009, 53.139, 50.689, 52.780, 49.819, 50.100, 50.539, 53.870, 50.790, 52.199, 49.979, 50.919, 50.760, 51.259, 54.390, 53.259, 52.179, 50.849, 51.270, 49.969, 49.990, 51.809, 50.290, 50.479, 53.120, 50.299, 50.349, 54.179, 51.139, 50.110, 53.350, 53.180, 52.989, 53.700, 51.280, 50.299, 53.180, 50.139, 52.880, 52.880,
        49.750, 53.589, 52.910, 49.910, 50.320, 53.800, 50.170, 50.810, 53.670, 50.330, 50.179, 54.419, 50.060, 51.569, 52.740, 53.990, 53.529, 52.829, 53.229, 50.729, 54.179, 53.830, 51.909, 54.360, 54.520, 54.040, 50.310, 51.669, 51.979, 50.189, 50.320, 52.530, 54.310, 53.570, 53.110, 51.669, 51.990, 49.670, 52.740, 51.879, 53.430, 53.650, 50.700, 52.109, 52.230, 51.879, 53.490,
        53.919, 53.229, 51.959, 52.729, 50.810, 53.589, 52.780, 52.429, 50.710, 51.979, 50.020, 49.739, 49.990, 51.060, 50.209, 50.650, 51.029, 50.909, 52.150, 50.570, 51.770, 53.970, 50.790, 52.080, 54.329, 50.259, 50.340, 51.280, 54.079, 49.870, 50.889, 50.909, 50.439, 50.980, 50.220, 52.339, 53.419, 52.199, 54.189, 51.750, 52.209, 51.200, 52.099, 51.750, 53.310, 52.090, 54.130, 52.589, 54.189,
        50.799, 51.590, 51.750, 50.060, 50.479, 50.929, 50.990, 49.700, 52.060, 51.700, 52.680, 49.419, 50.130, 50.429, 52.240, 53.740, 54.549, 50.130, 52.409, 51.209, 51.849, 50.259, 50.100, 54.139, 49.709, 52.839, 53.640, 50.160, 51.119, 51.459, 53.500, 51.399, 51.240, 50.669, 52.339, 51.790, 51.110, 50.069, 52.989, 51.600, 50.170, 51.310, 52.069, 51.770, 52.349, 53.180, 51.940, 52.860, 54.040,
        52.329, 54.000, 50.360, 52.610, 51.990, 52.450, 50.290, 50.230, 52.130, 51.530, 52.179, 53.120, 52.650, 53.400, 53.919, 52.259, 53.880, 52.580, 49.839, 52.929, 50.240, 50.580, 53.139, 51.079, 53.369, 50.529, 50.439, 50.590, 51.809, 53.430, 53.660, 54.220, 52.429, 49.630, 49.489, 52.310, 50.479, 52.650, 50.940, 54.040, 51.209, 50.889, 50.279, 53.779, 52.310, 51.379, 50.679, 51.149, 54.119,
        50.160, 53.710, 53.090, 52.799, 51.660, 50.950, 51.419, 50.039, 52.109, 50.689, 51.969, 51.669, 51.639, 54.069, 52.069, 52.209, 50.400, 50.720, 53.149, 50.539, 51.490, 51.409, 53.630, 51.909, 52.550, 52.629, 50.429, 53.770, 53.549, 51.500, 51.180, 50.489, 52.399, 50.330, 54.255, 52.220, 53.010, 49.790, 50.069, 49.979, 50.039, 54.709, 51.430, 52.710, 53.139, 50.410, 49.619,
        50.090, 50.039, 51.399, 51.069, 50.390, 51.790, 51.770, 51.609, 54.620, 52.750, 50.069, 50.299, 54.590, 50.100, 50.069, 51.639, 53.069, 50.049, 50.689, 49.570, 53.449, 52.169, 50.330, 52.419, 51.600, 52.860, 51.119, 49.979, 51.959, 49.800, 52.589, 54.349, 52.359, 52.290, 54.470, 52.230, 53.400, 52.409, 53.069, 54.439, 50.279, 50.570, 51.060, 53.340, 53.970, 49.570, 50.560,
        50.959, 52.869, 50.520, 50.780, 49.750, 51.069, 52.090, 52.450, 52.250, 54.109, 52.409, 51.300, 52.610, 53.430, 53.710, 53.559, 51.569, 53.849, 53.010, 51.229, 52.090, 52.220, 50.849, 51.219, 53.770, 50.860, 52.259, 53.400, 50.290, 53.909, 50.590, 50.009, 50.459, 54.099, 50.459, 51.540, 53.020, 53.040, 54.069, 50.160, 51.310, 53.589, 52.020, 50.160, 54.580, 49.719, 49.430, 53.280, 49.879,
        52.810, 50.780, 53.270, 51.799, 52.259, 54.220, 52.399, 54.599, 52.259, 49.990, 51.219, 49.659, 54.789, 52.659, 51.549, 50.860, 50.039, 50.360, 50.390, 52.339, 51.329, 52.109, 51.110, 52.700, 52.320, 51.799, 52.910, 52.599, 50.590, 50.299, 49.289, 52.980, 50.729, 50.619, 50.489, 51.609, 50.419, 51.869, 51.149, 50.599, 51.940, 52.299, 53.529, 51.119, 53.359, 52.290, 51.619,
        51.649, 52.850, 50.069, 52.250, 52.060, 49.870
    )
    /**
     * Holds longitudes in the same index order as miastaArr and miastaLatArr. Index 13 holds
     * 19.049, which together with 49.819 reproduces the Bielsko Biała coordinates in miastaImgw.
     * That makes it a quick check that the three lists still line up after an edit.
     */
    val miastaLngArr = listOf(
        18.700, 19.299, 19.339, 23.000, 15.199, 20.809, 19.129, 19.360, 23.110, 15.979, 23.159, 16.610, 23.290, 19.049, 19.100, 22.729, 20.950, 18.959, 20.620, 20.429, 14.960, 16.189, 15.560, 19.819, 19.399, 20.799, 17.470, 16.739, 20.600, 19.149, 19.749, 19.440, 20.719, 18.010, 16.639, 18.909, 17.470, 23.490, 19.249, 18.429, 18.609, 16.910, 17.569, 15.930, 19.030, 15.400, 19.399, 20.620, 18.790, 18.629,
        22.579, 16.549, 19.020, 19.129, 17.970, 18.680, 19.129, 17.350, 19.180, 21.000, 16.410, 21.420, 21.830, 14.699, 20.390, 15.800, 15.829, 20.180, 16.650, 19.399, 22.359, 21.620, 18.639, 18.530, 21.759, 18.669, 16.080, 19.700, 17.830, 17.370, 17.610, 22.309, 14.819, 19.040, 16.520, 21.209, 21.159, 15.230, 17.000, 19.430, 22.440, 17.370, 20.620, 16.360, 20.859,
        18.749, 15.190, 14.479, 14.719, 23.579, 23.889, 19.560, 18.249, 17.030, 22.410, 17.499, 22.679, 21.469, 18.590, 16.200, 19.270, 20.299, 17.299, 15.729, 21.260, 18.899, 18.100, 14.779, 16.030, 21.249, 18.200, 19.020, 18.209, 18.000, 21.370, 19.219, 20.649, 18.940, 16.659, 18.209, 18.669, 21.200, 21.929, 18.639, 15.569, 19.819, 18.249, 20.399, 21.110, 19.319, 17.929, 16.639, 17.970,
        14.649, 16.180, 15.829, 21.550, 15.600, 19.959, 17.960, 22.219, 23.179, 21.759, 15.100, 17.430, 18.299, 20.959, 19.630, 16.229, 19.360, 18.930, 17.750, 19.059, 20.920, 16.159, 16.570, 22.420, 19.290, 20.590, 20.419, 19.169, 15.620, 23.119, 15.280, 22.610, 19.749, 16.200, 22.570, 18.689, 16.870, 14.960, 15.600, 22.229, 22.890, 19.140, 18.779, 22.870, 19.199, 19.459, 20.889, 22.070, 22.390,
        21.100, 19.040, 21.110, 16.969, 20.019, 15.899, 22.780, 15.569, 21.430, 18.969, 20.659, 17.270, 21.559, 20.360, 17.960, 22.780, 19.930, 16.840, 21.300, 17.010, 19.939, 14.869, 19.140, 19.319, 17.599, 17.719, 20.429, 22.139, 21.759, 16.500, 15.709, 19.590, 15.109, 19.120, 20.709, 20.699, 20.030, 16.120, 17.339, 16.809, 17.299, 22.509, 17.379, 18.409, 19.549, 20.489, 16.399, 20.280,
        17.940, 21.969, 20.129, 18.779, 19.959, 21.569, 21.900, 17.799, 21.389, 17.950, 19.259, 21.280, 18.219, 19.290, 19.350, 22.900, 19.659, 21.020, 20.920, 18.959, 16.590, 16.739, 20.529, 21.459, 19.700, 21.799, 17.779, 19.700, 20.379, 21.280, 16.100, 14.559, 16.049, 22.120, 19.339, 16.900, 17.569, 18.649, 20.819, 20.879, 22.780, 22.500, 18.950, 18.400, 18.400, 21.980, 21.089, 14.879,
        18.620, 19.939, 18.219, 18.459, 21.159, 19.440, 18.889, 22.620, 20.260, 16.860, 18.340, 16.979, 21.749, 18.880, 18.370, 18.549, 18.429, 21.929, 19.410, 21.999, 21.740, 22.209, 17.530, 22.280, 19.049, 22.870, 18.740, 19.650, 20.879, 19.830, 20.139, 18.799, 15.489, 16.670, 14.569, 17.879, 17.019, 20.229, 23.500, 22.239, 18.230, 18.559, 19.120, 22.049, 21.070, 15.020, 18.520,
        20.640, 21.180, 16.350, 15.529, 18.299, 17.069, 19.590, 20.830, 15.620, 15.109, 21.270, 22.940, 17.069, 17.709, 16.580, 14.529, 16.689, 20.990, 15.520, 18.959, 17.719, 20.859, 17.010, 17.270, 16.489, 22.790, 15.779, 16.329, 15.529, 18.440, 18.940, 14.249, 21.680, 20.990, 18.860, 18.779, 23.419, 20.030, 18.609, 16.459, 15.260, 19.450, 17.060, 17.850, 18.479, 19.000, 16.850, 18.799,
        22.610, 18.940, 19.489, 17.200, 16.280, 16.470, 21.190, 21.020, 21.749, 22.010, 18.230, 21.200, 20.090, 18.569, 18.870, 18.400, 19.059, 23.559, 19.969, 18.400, 19.010, 19.770, 21.229, 16.629, 16.109, 17.030, 16.360, 17.579, 16.319, 22.509, 21.449, 16.819, 18.779, 19.959, 22.239, 23.260, 18.459, 19.420, 18.940, 18.120, 19.410, 15.009, 17.050, 15.489, 21.169, 16.000, 15.909,
        17.030, 21.110, 15.299, 15.130, 17.709, 18.689, 19.620, 20.450, 19.180
    )
}
