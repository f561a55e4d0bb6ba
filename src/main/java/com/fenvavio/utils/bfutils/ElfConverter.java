/*
 * Turns a raw binary or Intel hex image into a 32-bit little-endian ARM ELF file by running
 * objcopy from the tools home's bin directory as a child process. convertBin and convertHex only
 * choose the input format for convert. convert waits a bounded time and reports success as a zero
 * exit code.
 */
package com.fenvavio.utils.bfutils;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ElfConverter {

    ///////////////////////
    // Member variables
    ///////////////////////
    private static final String ARM_NONE_EABI_OBJCOPY = "arm-none-eabi-objcopy";
    private static final String INPUT_FLAG = "-I";
    private static final String OUTPUT_FLAG = "-O";

    private static final String BINARY_FLAG = "binary";
    private static final String HEX_FLAG = "ihex";
    private static final String ELF_TARGET = "elf32-littlearm";

    private static final int TIMEOUT = 10;

    ///////////////////////
    // Methods
    ///////////////////////

    public static boolean convert(File inputFile, String outputElf, String objcopyFormatFlag) {
        Process proc = null;
        try {
            proc = new ProcessBuilder().command(getObjcopyPath(), INPUT_FLAG, objcopyFormatFlag, OUTPUT_FLAG, ELF_TARGET, inputFile.getAbsolutePath(), outputElf).start();            
            // The boolean from waitFor is ignored; if the tool is still running after ten seconds,
            // exitValue throws IllegalThreadStateException, which the catch logs and turns into
            // false.
            proc.waitFor(TIMEOUT, TimeUnit.SECONDS);
            return proc.exitValue() == 0;
        } catch (IOException | InterruptedException | IllegalThreadStateException e) {
            Reporter.log(e);
        } finally {
            // Kills a process left running after a timeout or interrupt so it does not outlive the
            // call.
            if (proc != null && proc.isAlive()) {
                proc.destroyForcibly();
            }
        }
        return false;
    }

    public static boolean convertBin(File inputFile, String elf) {
        return convert(inputFile, elf, BINARY_FLAG);
    }

    public static boolean convertHex(File inputFile, String elf) {
        return convert(inputFile, elf, HEX_FLAG);
    }

    private static String getObjcopyPath() {
        return Utils.getToolsHome().append("bin").append(ARM_NONE_EABI_OBJCOPY + Utils.getExeExtension()).toOSString();
    }
}
