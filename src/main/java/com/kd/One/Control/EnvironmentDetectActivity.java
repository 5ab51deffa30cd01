package com.kd.One.Control;

/**
 * Air-info screen opened from the environment-sensor tile; it shows the same
 * /device/env-sensor-status reading as NewAirInfoActivity.
 */
public class EnvironmentDetectActivity extends NewAirInfoActivity {
}
