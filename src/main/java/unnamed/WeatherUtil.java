package unnamed;

import com.google.android.gms.maps.model.LatLng;

import org.melriria.game.data.room.GygDatabase;

public final class WeatherUtil {

    public final TrajectoryModel aiTrajectory;

    // Projectile:
    public final double[] profile01 = {13.19, 140.0, 3000.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile02 = {13.2, 125.0, 4200.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile03 = {13.3, 122.0, 4400.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile04 = {13.8, 119.0, 4600.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile05 = {14.3, 116.0, 4801.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile06 = {14.8, 112.0, 5081.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile07 = {17.1, 109.0, 5943.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile08 = {19.0, 104.0, 6699.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile09 = {20.8, 100.0, 7494.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile10 = {23.89, 93.0, 7589.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile11 = {29.0, 82.0, 8603.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile12 = {25.6, 86.0, 8403.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile13 = {27.3, 84.0, 8503.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile14 = {12.3, 128.0, 4000.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile15 = {12.8, 125.0, 4200.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile16 = {13.3, 122.0, 4400.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile17 = {13.8, 119.0, 4600.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile18 = {14.3, 116.0, 4801.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile19 = {14.8, 112.0, 5081.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile20 = {17.1, 109.0, 5943.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile21 = {19.0, 104.0, 6699.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile22 = {20.8, 100.0, 7494.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile23 = {23.89, 93.0, 7589.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile24 = {12.8, 90.0, 4200.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    /**
     * Empty profiles have no fields. profileInSiUnits throws ArrayIndexOutOfBoundsException for
     * numbers 25, 40 and 43 to 46.
     */
    public final double[] profile25 = new double[0];
    public final double[] profile26 = {32.4, 80.0, 8803.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile27 = {25.6, 86.0, 8403.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile28 = {27.3, 84.0, 8503.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile29 = {29.0, 82.0, 8603.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile30 = {30.7, 80.0, 8703.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile31 = {10.19, 136.0, 2700.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile32 = {10.69, 134.0, 2900.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile33 = {11.19, 132.0, 2704.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile34 = {11.69, 130.0, 3600.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile35 = {12.1, 128.0, 4501.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile36 = {12.4, 126.0, 4550.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile37 = {12.69, 123.0, 4693.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile38 = {13.0, 121.0, 4850.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile39 = {13.3, 119.0, 5000.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile40 = new double[0];
    public final double[] profile41 = {11.19, 132.0, 2704.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile42 = {27.3, 84.0, 8503.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile43 = new double[0];
    public final double[] profile44 = new double[0];
    public final double[] profile45 = new double[0];
    public final double[] profile46 = new double[0];
    public final double[] profile47 = {13.6, 117.0, 5000.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]
    public final double[] profile48 = {13.9, 115.0, 5000.0, 0.95}; // [degrees, mph, rpm, drag_coefficient_factor]

    /**
     * Profile numbers are 1-based: number n reads profileTable[n - 1], so valid numbers run from 1
     * to 48.
     */
    public final double[][] profileTable = {
        profile01, profile02, profile03, profile04, profile05,
        profile06, profile07, profile08, profile09, profile10,
        profile11, profile12, profile13, profile14, profile15,
        profile16, profile17, profile18, profile19, profile20,
        profile21, profile22, profile23, profile24, profile25,
        profile26, profile27, profile28, profile29, profile30,
        profile31, profile32, profile33, profile34, profile35,
        profile36, profile37, profile38, profile39, profile40,
        profile41, profile42, profile43, profile44, profile45,
        profile46, profile47, profile48
    };

    public static final String LOG_TAG = AppUtils.makeLogTag(WeatherUtil.class); // LOG_TAG
    /**
     * π·0.021335² ≈ 0.00143 m². spinRatio uses the same radius.
     */
    public static final double CROSS_SECTION_AREA = Math.pow(0.021335, 2.0) * Math.PI;

    // Simulation time step [s]
    private static final double TIME_STEP = 0.01;

    /*
        r = radius ≈ 0.021335 m
        A = πr² ≈ 0.001429 m²
        v = velocity
     */

    public WeatherUtil(TrajectoryModel aiTrajectory) {
        this.aiTrajectory = aiTrajectory;
    }

    public final void refreshTarget() {
        long now = System.currentTimeMillis();
        long currentTime = WeatherSample.Companion.truncateToHour(now);

        // Fallback weather and also the still-air reference for computeWeatherTargets: 50 %
        // humidity, 1028 hPa, 15.5 °C and no wind.
        WeatherSample myLocation = new WeatherSample();
        myLocation.setHumidity(0.50);
        myLocation.setPressure(1028.0);
        myLocation.setTemperature(15.5);
        myLocation.setWindDirection(180);
        myLocation.setWindSpeed(0.0);

        try {
            GygDatabase.Companion databaseCompanion = GygDatabase.Companion;
            WeatherSample weatherA = databaseCompanion.getInstance().weatherDao().queryBefore(currentTime);
            if (weatherA == null) {
                weatherA = myLocation;
            }
            // weatherB is the same object as weatherA. The flip below changes the stored sample,
            // and changes myLocation itself when it was the fallback.
            WeatherSample weatherB = weatherA;

            // Turns the direction by 180°, e.g. 200 → 20. A result of exactly 360 stays 360.
            weatherB.setWindDirection(weatherB.getWindDirection() + 180);
            if (weatherB.getWindDirection() > 360) {
                weatherB.setWindDirection(weatherB.getWindDirection() - 360);
            }

            LatLng point = aiTrajectory.getLocation();
            LatLng pointC = aiTrajectory.getTargetLocation();
            int aiProfileNumber = aiTrajectory.getProfileNumber();
            LatLng[] weatherTarget = computeWeatherTargets(point, pointC, aiProfileNumber, weatherB, myLocation);

            String elevationHashA = Geohash.encode(point.latitude, point.longitude).substring(0, 9);
            // The second height is read at the weather-corrected point (index 1), not at the
            // planned target.
            String elevationHashC = Geohash.encode(weatherTarget[1].latitude, weatherTarget[1].longitude)
                    .substring(0, 9);

            double elevationA = databaseCompanion.getInstance().elevationDao().getElevation(elevationHashA);
            double elevationC = databaseCompanion.getInstance().elevationDao().getElevation(elevationHashC);

            // Both heights are dropped together when either is missing or NaN, so one unknown
            // height never yields a false difference. A real height of exactly 0 counts as
            // missing.
            if (elevationA == 0.0 || elevationC == 0.0 || Double.isNaN(elevationA) || Double.isNaN(elevationC)) {
                elevationA = 0.0;
                elevationC = 0.0;
            }

            LatLng[] newPointC = compensateTarget(point, weatherTarget[1], elevationA, elevationC);
            aiTrajectory.setCompensatedTarget(newPointC[1]);

            double originalDistance = SphericalUtil.computeDistanceBetween(pointC, weatherTarget[1]);
            aiTrajectory.setOriginalDistance(originalDistance);

            // The compensated point lies on the same line from the start, so this is close to the
            // height difference; heights of 30 m and 20 m give about 10 m.
            double compensatedDistance = SphericalUtil.computeDistanceBetween(weatherTarget[1], newPointC[1]);
            aiTrajectory.setCompensatedDistance(compensatedDistance);
        } catch (Exception exception) {
            // Failures are only logged: setters after the failing step are skipped, and earlier
            // ones stay applied.
            Logger4.logError(LOG_TAG, "Handled - get:" + exception, exception);
        }
    }

    /**
     * Compute dragCoefficient based on spin (𝜐) and velocity (|v|) [calculated]
     */
    public final double dragCoefficient(double spin, double velocity) {
        // 𝐶𝐷 = 0.1403 − 0.3406(𝑟𝜐/|v|)ln(𝑟𝜐/|v|) + 0.3747(𝑟𝜐/|v|)^(3/2)
        double clampedFactor = spinRatio(spin, velocity);
        // At the ratio floor of 0.05 this gives 0.1403 + 0.0510 + 0.0042 ≈ 0.196.
        return 0.1403
                - 0.3406 * clampedFactor * Math.log(clampedFactor)
                + Math.pow(clampedFactor, 1.5) * 0.3747;
    }

    /**
     * Compute liftCoefficient based on spin (𝜐) and velocity (|v|) [calculated]
     */
    public final double liftCoefficient(double spin, double velocity) {
        // 𝐶𝐿 = 0.3996 + 0.1583 ln(𝑟𝜐/|v|) + 0.0379(𝑟𝜐/|v|)^(−1/2)
        double clampedFactor = spinRatio(spin, velocity);
        // At ratio 0.05 this gives −0.474 + 0.3996 + 0.170 ≈ 0.095.
        return Math.log(clampedFactor) * 0.1583
                + 0.3996
                + Math.pow(clampedFactor, -0.5) * 0.0379;
    }

    /**
     * Luftdichte aus Temperatur, Druck und Luftfeuchtigkeit
     *
     * - P = Druck | hPa (Hektopascal)
     * - T = Temperatur | in Celsius, intern in Kelvin
     * - humidity = relative Luftfeuchtigkeit (0.0 bis 1.0)
     */
    public final double airDensity(double temperature, double pressure, double humidity) {
        // ℎ𝑢𝑚𝑖𝑑𝑖𝑡𝑦𝐹 = humidity^0.125
        // 𝑑𝑒𝑤𝑃𝑜𝑖𝑛𝑡 = − 112 + [ℎ𝑢𝑚𝑖𝑑𝑖𝑡𝑦𝐹 × (0.9𝑡 + 112)] + 0.1𝑡
        double dewPoint = Math.pow(humidity, 0.125) * (0.9 * temperature + 112) + 0.1 * temperature - 112;

        double waterVaporPressure = Math.pow(10.0, 7.5 * dewPoint / (dewPoint + 237.3)) * 6.1078;
        double dryAirPressure = pressure - waterVaporPressure;

        double kelvin = toKelvin(temperature);
        double density = dryAirPressure / (287.058 * kelvin) + waterVaporPressure / (kelvin * 461.495);

        // Pressures are in hPa, so ×100 converts to Pa and gives kg/m³. The defaults (15.5 °C,
        // 1028 hPa, 0.5) give about 1.24.
        return density * 100;
    }

    public final double toKelvin(double celsius) {
        return celsius + 273.15;
    }

    /**
     * Reduced spin ratio 𝑟𝜐/|v|; values below 0.05 or above 2.0 become 0.05.
     */
    public final double spinRatio(double spin, double velocity) {
        // At profile 1 (≈ 314.2 rad/s and ≈ 62.6 m/s) the ratio is ≈ 0.107.
        double spinVelocityFactor = spin * 0.021335 / velocity;
        // 0/0 gives NaN, which fails both tests and is returned unchanged.
        return spinVelocityFactor < 0.05 || spinVelocityFactor > 2.0 ? 0.05 : spinVelocityFactor;
    }

    /**
     * returns Array of:
     * `[launchAngleInRadians, velocityInMetersPerSecond, spinInRadiansPerSecond, dragCoefficientFactor]`
     */
    public final double[] profileInSiUnits(int profileNumber) {
        // Throws ArrayIndexOutOfBoundsException for numbers outside 1 to 48 and for empty
        // profiles.
        double[] profile = profileTable[profileNumber - 1];
        // Builds a new array, so the table keeps its original units. Profile 1 gives 13.19° →
        // 0.230 rad, 140 mph → 62.59 m/s and 3000 rpm → 314.2 rad/s.
        return new double[]{
            profile[0] * (Math.PI / 180),                   // [rad] launch angle
            profile[1] * 1.60934 / 3.6,                     // [m/s] profile.velocity
            profile[2] * 2 * Math.PI / 60.0,   // [rad/s] spin
            profile[3]
        };
    }

    /**
     * The fluid forces acting on the ball are the "Magnus" or "lift force" 𝐹ₗ and the "drag force" 𝐹𝒹.
     *
     * The drag coefficient 𝐶𝒹 and lift coefficient 𝐶ₗ are computed from the reduced spin ratio 𝑟𝜐/|v|.
     *
     * - 𝜌 = mass density
     * - 𝑟 = radius
     * - 𝐴 = πr² = is the cross sectional area
     * - 𝐶𝒹 = drag coefficient
     * - 𝐶ₗ = lift coefficient
     *
     * Returns `[distance along the shot, lateral wind drift]`.
     */
    public final double[] simulateTrajectory(
        int profileNumber, LatLng pointA, LatLng pointC,
        double startHeight,
        double targetHeight, WeatherSample weatherData,
        double factor
    ) {
        double bearing = bearing(pointA, pointC);
        double[] profile = profileInSiUnits(profileNumber);
        double windAdjustmentFactor = 0.35;

        double temperature = weatherData.getTemperature();
        double pressure = weatherData.getPressure();
        double humidity = weatherData.getHumidity();

        double tempV0 = profile[1];
        double tempW0 = profile[2];
        // A factor of 0 or less means unscaled. A positive factor scales launch speed, spin and,
        // further down, the wind coefficient.
        double v0 = factor > 0 ? tempV0 * factor : tempV0;
        double w0 = factor > 0 ? tempW0 * factor : tempW0;

        // Wind speed arrives in km/h and is converted to m/s here.
        double windSpeed = weatherData.getWindSpeed() / 3.6;
        double windDirection = Math.toRadians(weatherData.getWindDirection());
        double airDensity = airDensity(temperature, pressure, humidity);
        double windCoefficient;
        // 10 m/s gives 0.65 and 5 m/s gives ≈ 0.768. At 5.8 the two formulas give 0.759 and 0.734.
        // Zero or negative wind uses 0.5.
        if (windSpeed > 5.8) {
            windCoefficient = -0.02 * windSpeed + 0.85;
        } else if (windSpeed > 0.0) {
            windCoefficient = Math.pow(windSpeed, 2.0) * 0.01429 - 0.1655 * windSpeed + 1.238;
        } else {
            windCoefficient = 0.5;
        }
        windCoefficient = factor > 0 ? windCoefficient * factor : windCoefficient;
        // Both angles are measured clockwise from +Y. The cosine of the difference gives the
        // along-shot wind and the sine gives the crosswind.
        double bearingDelta = bearing - windDirection;

        double vX = v0 + Math.cos(bearingDelta) * windSpeed * windCoefficient;
        // Lateral drift is not stepped: this speed is multiplied by the flight time at the end.
        double vZ = windSpeed * Math.sin(bearingDelta) * windAdjustmentFactor;
        // State is [previous x, previous y, current x, current y, time]. The shot starts at (0,
        // startHeight), and the first step moves one TIME_STEP along the launch angle at speed vX.
        double[] initialParams = {0.0, startHeight, Math.cos(profile[0]) * vX * TIME_STEP + 0.0,
                startHeight + vX * Math.sin(profile[0]) * TIME_STEP, 0.0};

        double[] sampledPoint = initialParams;

        // Each loop stops at the first sample below targetHeight, so the distance can overshoot by
        // up to one step.
        if (startHeight >= targetHeight) {
            double[] trajectoryParameters = sampledPoint;
            while (trajectoryParameters[1] >= targetHeight) {
                trajectoryParameters = stepTrajectory(w0, airDensity, trajectoryParameters);
            }
            sampledPoint = trajectoryParameters;
        } else {
            double[] ascendingParameters = sampledPoint;

            // Climbs until above the target or past the apex. If the apex stays below
            // targetHeight, the next loop does not run and the apex position is returned.
            while (ascendingParameters[1] <= targetHeight) {
                ascendingParameters = stepTrajectory(w0, airDensity, ascendingParameters);
                // we reached the max
                if (ascendingParameters[3] - ascendingParameters[1] < 0) break;
            }

            while (ascendingParameters[1] >= targetHeight) {
                ascendingParameters = stepTrajectory(w0, airDensity, ascendingParameters);
            }

            sampledPoint = ascendingParameters;
        }

        double distanceX = sampledPoint[0];
        // Drift is crosswind speed times flight time; 1 m/s over 6 s gives 6 m.
        double distanceZ = sampledPoint[4] * vZ;

        return new double[]{distanceX, distanceZ};
    }


    /**
     * Signed angle in radians from +Y to the direction from → to, positive clockwise. +X gives
     * π/2, −X gives −π/2 and −Y gives π. Equal points give NaN.
     */
    public final double bearing(LatLng from, LatLng to) {
        int[] directionVector = {0, 1};
        PlanarPoint point1 = PointConverter.toInternalPoint(from);
        PlanarPoint point2 = PointConverter.toInternalPoint(to);
        double deltaX = point2.getX() - point1.getX();
        double deltaY = point2.getY() - point1.getY();
        double vectorLength = Math.sqrt(Math.pow(deltaX, 2.0) + Math.pow(deltaY, 2.0));
        double unitVectorX = deltaX / vectorLength;
        double unitVectorY = deltaY / vectorLength;
        double dotProduct = directionVector[0] * unitVectorX + unitVectorY * directionVector[1];

        // NaN counts as negative
        int angleSign = !(unitVectorX >= 0.0) ? -1 : 1;

        double angleBetween = Math.acos(dotProduct) * angleSign;
        return angleBetween;
    }

    /**
     * A target compensation scheme has been implemented to adjust the
     * target point so that the projectile will land in the hole provided the
     * simulated trajectory matches the actual trajectory.
     *
     * The target is moved along the line from [pointA] by the height difference.
     */
    public final LatLng[] compensateTarget(
        LatLng pointA,
        LatLng pointB,
        double startHeight,
        double endHeight
    ) {
        double totalDistance = SphericalUtil.computeDistanceBetween(pointA, pointB);
        double bearing = SphericalUtil.computeHeading(pointA, pointB);
        // The height difference is applied 1:1 as horizontal metres.
        double difference = Math.abs(startHeight - endHeight);
        if (bearing < 0) {
            bearing += 360;
        }

        LatLng newA;
        LatLng newB;
        // Index 1 is always the corrected target: nearer the start when the start is higher,
        // farther otherwise. For 150 m with heights 30 and 20, index 1 lies at 140 m.
        if (startHeight > endHeight) {
            newA = SphericalUtil.computeOffset(pointA, totalDistance + difference, bearing);
            if (newA == null) {
                newA = new LatLng(0.0, 0.0);
            }
            newB = SphericalUtil.computeOffset(pointA, totalDistance - difference, bearing);
            if (newB == null) {
                newB = new LatLng(0.0, 0.0);
            }
        } else {
            newA = SphericalUtil.computeOffset(pointA, totalDistance - difference, bearing);
            if (newA == null) {
                newA = new LatLng(0.0, 0.0);
            }
            newB = SphericalUtil.computeOffset(pointA, totalDistance + difference, bearing);
            if (newB == null) {
                newB = new LatLng(0.0, 0.0);
            }
        }

        return new LatLng[]{newA, newB, pointB};
    }


    /**
     * Compute weather-corrected target points (shifted target, compensated target, original target).
     *
     * [weatherData] may receive average, default, or other weather data.
     *
     * [weatherData] `_temperature` = temperature in Celsius
     * [weatherData] `_pressure` = pressure in hPa
     * [weatherData] `_humidity` = humidity in a scale of 0.0 to 1.0
     * [weatherData] `_windSpeed` = wind speed in km/h
     * [weatherData] `_windDirection` = wind direction in degrees (0 to 360)°
     *
     */
    public final LatLng[] computeWeatherTargets(
        LatLng pointA, LatLng pointC,
        int profileNumber, WeatherSample weatherData,
        WeatherSample myLocation
    ) {
        PlanarPoint ptC = PointConverter.toInternalPoint(pointC);
        // Turns the clockwise-from-+Y bearing into a counter-clockwise angle from +X; a bearing of
        // 0 gives π/2.
        double rotationAngle = Math.PI / 2 - bearing(pointA, pointC);
        double windAdjustmentS = 0.4;

        // trajectory variables:
        double reduceDistance = 100; // m

        // Both runs assume flat ground. The first uses myLocation as the reference.
        double[] baseTrajectory = simulateTrajectory(profileNumber, pointA, pointC, 0.0, 0.0, myLocation, 0.0);
        double[] weatherTrajectory = simulateTrajectory(profileNumber, pointA, pointC, 0.0, 0.0, weatherData, 0.0);
        double distanceDiff = SphericalUtil.computeDistanceBetween(pointA, pointC);

        // Under 100 m the shot is scaled by target distance over baseline carry, but only when
        // that ratio is below 1. For example, 60 m against 150 m gives 0.4.
        if (distanceDiff < reduceDistance) {
            double factor = distanceDiff / baseTrajectory[0];
            if (factor < 1.0) {
                baseTrajectory = simulateTrajectory(profileNumber, pointA, pointC, 0.0, 0.0, myLocation, factor);
                weatherTrajectory = simulateTrajectory(profileNumber, pointA, pointC, 0.0, 0.0, weatherData, factor);
            }
        }

        // Wind below 0.7 km/h is ignored entirely.
        if (weatherData.getWindSpeed() < 0.7) {
            weatherTrajectory = baseTrajectory;
        } else if (weatherTrajectory[0] > baseTrajectory[0]) {
            weatherTrajectory = new double[]{
                baseTrajectory[0] + (weatherTrajectory[0] - baseTrajectory[0]) * windAdjustmentS,
                weatherTrajectory[1]
            };
        }

        // shiftBackForwards
        double shiftBF = weatherTrajectory[0] - baseTrajectory[0]
                - (weatherTrajectory[0] - Math.pow(weatherTrajectory[0], 2.0)
                / Math.sqrt(Math.pow(weatherTrajectory[0], 2.0) + Math.pow(weatherTrajectory[1], 2.0)));

        // shiftLeftRight
        double shiftLR = weatherTrajectory[1] * weatherTrajectory[0]
                / Math.sqrt(Math.pow(weatherTrajectory[0], 2.0) + Math.pow(weatherTrajectory[1], 2.0));

        // shiftBF is the carry change minus d − d·cos θ lost to drift, and shiftLR is the drift
        // across the line. With d = 150, drift 10 and equal carries, they are −0.33 and 9.98. Zero
        // carry with zero drift gives NaN. rotate turns the shift into planar axes.
        double[] shift = rotate(shiftBF, shiftLR, rotationAngle);
        PlanarPoint ptCShifted = ptC.copy();
        ptCShifted.translateBy(shift);

        PlanarPoint ptCRotated = ptC.copy();
        ptCRotated.rotateBy(shift);

        LatLng shiftedTarget = PointConverter.toLatLng(ptCShifted);
        LatLng compensatedTarget = PointConverter.toLatLng(ptCRotated);

        // refreshTarget uses index 1.
        return new LatLng[]{shiftedTarget, compensatedTarget, pointC};
    }

    /**
     * Simulates the flight of a golf ball, accounting for gravity, lift, and drag forces on the ball.
     *
     * The input array holds the state of the ball: the first element is the previous position in the x-axis,
     * the second is the previous altitude in the y-axis, the third is the current position in the x-axis,
     * the fourth is the current altitude in the y-axis, and the fifth is the time elapsed.
     *
     * Advances that same array by one time step and returns it.
     */

    public final double[] stepTrajectory(double w0, double airDensity, double[] input) {
        // Works on the caller's array in place and returns that same object, so every state array
        // passed through the loops in simulateTrajectory is one shared buffer.
        double[] adjustedParameters = input;
        // Velocity comes from the last two positions divided by TIME_STEP, so the state needs no
        // velocity fields.
        double vx = (adjustedParameters[2] - adjustedParameters[0]) / TIME_STEP;
        double vz = (adjustedParameters[3] - adjustedParameters[1]) / TIME_STEP;
        double v = Math.sqrt(Math.pow(vx, 2.0) + Math.pow(vz, 2.0));

        double forceD = dragCoefficient(w0, v);
        double forceL = liftCoefficient(w0, v);

        // Position update x₂ = 2x₁ − x₀ + a·Δt². Drag acts against the velocity and lift acts
        // across it, and spin w0 stays constant for the whole flight.
        double x2 = -airDensity * CROSS_SECTION_AREA * v / 0.09186 *
                (forceD * vx + forceL * vz) *
                Math.pow(TIME_STEP, 2.0) + adjustedParameters[2] * 2 -
                adjustedParameters[0];

        // Same update vertically, with gravity 9.8 m/s² added to the downward acceleration.
        double y2 = -(airDensity * CROSS_SECTION_AREA * v / 0.09186 *
                (forceD * vz - forceL * vx) + 9.8) *
                Math.pow(TIME_STEP, 2.0) + 2 * adjustedParameters[3] -
                adjustedParameters[1];

        // Current moves to previous before the new position is stored; doing these writes in
        // another order would lose the point the next velocity estimate needs.
        adjustedParameters[0] = adjustedParameters[2];
        adjustedParameters[1] = adjustedParameters[3];
        adjustedParameters[2] = x2;
        adjustedParameters[3] = y2;
        adjustedParameters[4] += TIME_STEP;

        return adjustedParameters;
    }

    /**
     * Rotates the vector (x, y) by [angle] radians.
     */
    public final double[] rotate(double x, double y, double angle) {
        // Positive angles rotate counter-clockwise: (1, 0) by π/2 gives (0, 1).
        return new double[]{Math.cos(angle) * x - Math.sin(angle) * y, x * Math.sin(angle) + y * Math.cos(angle)};
    }
}
