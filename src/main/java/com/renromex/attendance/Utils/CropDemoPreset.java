/*
 * Six package-private constants naming presets, with no fields or behavior.
 */
package com.renromex.attendance.Utils;

enum CropDemoPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM
}
