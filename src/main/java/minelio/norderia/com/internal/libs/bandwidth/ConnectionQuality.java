/*
 * Speed bands from slowest to fastest, plus UNKNOWN before any estimate.
 */
package minelio.norderia.com.internal.libs.bandwidth;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
