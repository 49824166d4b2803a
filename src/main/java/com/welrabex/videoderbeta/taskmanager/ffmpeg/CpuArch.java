package com.welrabex.videoderbeta.taskmanager.ffmpeg;

/**
 * Lists all possible CPU Arch
 */
public enum CpuArch {
    /**
     * The PIE variants are chosen on API 21 and later; see isPieSupported.
     */
    ARMv7,
    ARMv7_PIE,
    ARMv7_NEON,
    ARMv7_NEON_PIE,
    x86,
    x86_PIE,
    UNKNOWN
}
