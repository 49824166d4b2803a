/*
 * Lets a setup job declare whether its failure must halt startup.
 */
package com.welrabex.videoderbeta.appinit;

public interface CriticalTask {
    boolean isCritical();
}
