/*
 * Holds the input file and the output target for converting a transport stream to MP4.
 */
package com.synovel.task.tstomp4;

import com.synovel.core.ConversionInput;

public class TsToMp4Options {
    private ConversionInput inputFile;
    private ConversionInput outputFile;

    public TsToMp4Options(ConversionInput inputFile, ConversionInput outputFile) {
        // Both values are stored as given, with no null checks.
        assign(inputFile, outputFile);
    }

    private void assign(ConversionInput inputFile, ConversionInput outputFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    public ConversionInput getInputFile() {
        return inputFile;
    }

    public ConversionInput getOutputFile() {
        return outputFile;
    }
}
