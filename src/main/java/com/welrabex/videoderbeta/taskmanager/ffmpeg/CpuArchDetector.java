/*
 * Picks which CpuArch build of ffmpeg suits this device from Build.CPU_ABI, a native CPU string
 * for ARM, and the SDK level. detectArch is the entry point: x86 ABIs map directly, ARM ABIs
 * consult ArmArchHelper, and a failed native call falls back to detectArchFromAbi, which reads
 * /proc/cpuinfo for NEON. Each variant gets its _PIE form when isPieSupported holds. Any other
 * exception or error during detection ends in UNKNOWN.
 */
package com.welrabex.videoderbeta.taskmanager.ffmpeg;

import android.annotation.SuppressLint;
import android.os.Build;

import android_file.io.LocalFile;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to detect CPU Architecture
 */
public class CpuArchDetector {

    /**
     * Both x86 and x86_64 yield the x86 variants, and arm64-v8a is mapped onto the ARMv7 variants
     * with NEON and PIE chosen the same way; e.g. arm64 with a native string containing "-neon" on
     * SDK 21 gives ARMv7_NEON_PIE.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static CpuArch detectArch() {
        try {
            if (android.os.Build.CPU_ABI.equals(abiX86()) || android.os.Build.CPU_ABI.equals(abiX86_64())) {
                if (isPieSupported()) {
                    return CpuArch.x86_PIE;
                } else {
                    return CpuArch.x86;
                }

            }

            // For armeabi-v7a the native string must also contain "v7"; if it does not, control
            // leaves this branch and UNKNOWN is returned.
            if (android.os.Build.CPU_ABI.equals(abiArmV7())) {
                String cpuArch;
                try {
                    cpuArch = new ArmArchHelper().cpuArchFromJNI();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    return detectArchFromAbi();
                }

                if (isArmV7(cpuArch)) {
                    if (hasNeon(cpuArch)) {
                        if (isPieSupported()) {
                            return CpuArch.ARMv7_NEON_PIE;
                        } else {
                            return CpuArch.ARMv7_NEON;
                        }
                    } else {
                        if (isPieSupported()) {
                            return CpuArch.ARMv7_PIE;
                        } else {
                            return CpuArch.ARMv7;
                        }
                    }
                }

            } else if (android.os.Build.CPU_ABI.equals(abiArm64())) {
                // Unlike the armeabi-v7a branch, there is no "v7" check here, so every successful
                // native call resolves to one of the four ARMv7 variants.
                String cpuArch;
                try {
                    cpuArch = new ArmArchHelper().cpuArchFromJNI();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // The fallback only recognises armeabi-v7a and x86, so on an arm64-v8a device
                    // it returns UNKNOWN.
                    return detectArchFromAbi();
                }

                if (hasNeon(cpuArch)) {
                    if (isPieSupported()) {
                        return CpuArch.ARMv7_NEON_PIE;
                    } else {
                        return CpuArch.ARMv7_NEON;
                    }
                } else {
                    if (isPieSupported()) {
                        return CpuArch.ARMv7_PIE;
                    } else {
                        return CpuArch.ARMv7;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return CpuArch.UNKNOWN;
    }

    /**
     * Plain substring tests on the native string; e.g. a string containing both "v7" and "-neon"
     * passes both isArmV7 and hasNeon.
     */
    static boolean isArmV7(String armArch) {
        return armArch.contains("v7");
    }

    static boolean hasNeon(String armArch) {
        return armArch.contains("-neon");
    }

    /**
     * PIE variants are chosen from Lollipop (API 21) on; below that the non-PIE variant is
     * returned.
     */
    static boolean isPieSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Returns UNKNOWN below Gingerbread and for any ABI other than armeabi-v7a or x86; NEON here
     * comes from /proc/cpuinfo, not the native string.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Deprecated
    private static CpuArch detectArchFromAbi() {
        CpuArch result = CpuArch.UNKNOWN;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String androidCpu = android.os.Build.CPU_ABI;

            if (androidCpu.equals("armeabi-v7a")) {
                if (hasNeonCpuFeature()) {
                    if (isPieSupported()) {
                        result = CpuArch.ARMv7_NEON_PIE;
                    } else {
                        result = CpuArch.ARMv7_NEON;
                    }
                } else {
                    if (isPieSupported()) {
                        result = CpuArch.ARMv7_PIE;
                    } else {
                        result = CpuArch.ARMv7;
                    }
                }


            } else if (androidCpu.equals("x86")) {
                if (isPieSupported()) {
                    result = CpuArch.x86_PIE;
                } else {
                    result = CpuArch.x86;
                }
            }
        }

        return result;
    }

    /**
     * Reads /proc/cpuinfo line by line and returns true at the first line where a features label
     * is later followed by "neon"; a missing file or an IOException yields false.
     */
    @Deprecated
    private static boolean hasNeonCpuFeature() {
        if (new LocalFile("/proc/cpuinfo").exists()) {
            try {
                String s;
                BufferedReader br = new BufferedReader(new FileReader(new LocalFile("/proc/cpuinfo").getFile()));
                Pattern p = Pattern.compile("[F|f]eatures.*neon.*");
                while ((s = br.readLine()) != null) {
                    Matcher m = p.matcher(s);
                    if (m.find()) {
                        br.close();
                        return true;
                    }
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * These ABI names are compared for exact equality against Build.CPU_ABI in detectArch.
     */
    static String abiX86() {
        return "x86";
    }

    static String abiX86_64() {
        return "x86_64";
    }

    static String abiArm64() {
        return "arm64-v8a";
    }

    static String abiArmV7() {
        return "armeabi-v7a";
    }
}
