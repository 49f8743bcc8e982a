/*
 * Takes one snapshot of license counts and option flags from the native IntTune library and
 * records how long each lookup took. The constructor runs the loads in a fixed order and stores
 * each result with its duration in a final TimeData holder, so the getters only read stored
 * values. loadFromFlex produces each count: it sends a random challenge to a native call and
 * subtracts the native answer from a value derived locally from the challenge and a per-license
 * bitmask. Options follow the same scheme in loadOption but use an equality test, and
 * checkConcurrentLicense further filters the concurrent power and base counts.
 */
package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.IntTune;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

class FlexData {

    private static final Logger logger = LogMgr.getLogger(LicenseCache.class);
    private static final IntTune lib = IntTune.instance;

    /**
     * Pairs a loaded value with the milliseconds its load took, and toString shows both for the
     * log summary.
     */
    private class TimeData<T> {
        private final T value;
        private final long duration;

        /**
         * Runs the supplier once, right away, and measures wall-clock time around it; an exception
         * from the supplier propagates out of this constructor.
         */
        public TimeData(Supplier<T> supl) {
            long start = System.currentTimeMillis();
            this.value = supl.get();
            this.duration = System.currentTimeMillis() - start;
        }

        /**
         * Takes a value computed elsewhere; a duration of -1 marks a load that was skipped and
         * prints as "took -1ms".
         */
        public TimeData(T value, long duration) {
            this.value = value;
            this.duration = duration;
        }

        public T value() {
            return value;
        }

        @Override
        public String toString() {
            return value + " (took " + duration + "ms)";
        }
    }

    private final TimeData<Integer> powerLicenses;
    private final TimeData<Integer> baseLicenses;
    private final TimeData<Integer> editorLicenses;
    private final TimeData<Integer> namedAdminLicenses;
    private final TimeData<Integer> namedRegularLicenses;
    private final TimeData<Integer> namedProjectCreatorLicenses;
    private final TimeData<Integer> namedSDKLicenses;
    private final Map<Option, TimeData<Boolean>> optionMap;
    private final TimeData<Integer> pcmLicenses;

    public FlexData() {
        long start = System.currentTimeMillis();
        try {
            // Power must be loaded first because the base-license line below reads its value.
            this.powerLicenses = new TimeData<>(this::loadConcurrentPowerLicenses);
            // When concurrent power licenses are present, base licenses are not loaded and count as 0
            this.baseLicenses = powerLicenses.value() > 0 ? new TimeData<>(0, -1L) : new TimeData<>(this::loadConcurrentBaseLicenses);
            this.editorLicenses = new TimeData<>(this::loadConcurrentEditorLicenses);
            this.namedAdminLicenses = new TimeData<>(this::loadNamedAdminLicenses);
            this.namedRegularLicenses = new TimeData<>(this::loadNamedRegularLicenses);
            this.namedProjectCreatorLicenses = new TimeData<>(this::loadNamedProjectCreatorLicenses);
            this.namedSDKLicenses = new TimeData<>(this::loadNamedSDKLicenses);
            var tmpMap = new HashMap<Option, TimeData<Boolean>>();
            for (var option : Option.values()) {
                // Options are loaded as eager arguments instead of through a supplier, so the
                // timing is measured by hand around loadOption.
                long optionStart = System.currentTimeMillis();
                tmpMap.put(option, new TimeData<>(loadOption(option), System.currentTimeMillis() - optionStart));
            }
            // Holds one entry for each Option constant and cannot be changed after construction.
            this.optionMap = Collections.unmodifiableMap(tmpMap);
            this.pcmLicenses = new TimeData<>(this::loadPCMLicenses);
        } finally {
            logger.log(Level.INFO, "Finished Updating License cache in " + (System.currentTimeMillis() - start) + "ms\n" + this);

        }
    }

    public int getPowerLicenses() {
        return powerLicenses.value();
    }

    public int getBaseLicenses() {
        return baseLicenses.value();
    }

    public int getEditorLicenses() {
        return editorLicenses.value();
    }

    public int getNamedAdminLicenses() {
        return namedAdminLicenses.value();
    }

    public int getNamedRegularLicenses() {
        return namedRegularLicenses.value();
    }

    public int getNamedProjectCreatorLicenses() {
        return namedProjectCreatorLicenses.value();
    }

    public int getNamedSDKLicenses() {
        return namedSDKLicenses.value();
    }

    public int getPcmLicenses() {
        return pcmLicenses.value();
    }

    /**
     * Every Option is present in the map because the constructor iterated Option.values().
     */
    public boolean checkOption(Option option) {
        return optionMap.get(option).value();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Concurrent Licenses: ");
        sb.append("\n\tConcurrent Base Licenses: " + baseLicenses);
        sb.append("\n\tConcurrent Power Licenses: " + powerLicenses);
        sb.append("\n\tEditor Licenses: " + editorLicenses);
        sb.append("\nNamed Licenses: ");
        sb.append("\n\tNamed Admin Licenses: " + namedAdminLicenses);
        sb.append("\n\tNamed Reguler Licenses: " + namedRegularLicenses);
        sb.append("\n\tNamed Project Creator Licenses: " + namedProjectCreatorLicenses);
        sb.append("\n\tNamed SDK Licenses: " + namedSDKLicenses);
        sb.append("\nOptions:");
        // Sorts options by ascending bit() so the log order does not depend on HashMap iteration.
        optionMap.keySet()
            .stream()
            .sorted((o1, o2) -> (o1.bit() - o2.bit()))
            .forEach(option -> sb.append("\n").append("\t").append(option).append(" ").append(optionMap.get(option)));
        sb.append("\n\tPCM Licenses: " + pcmLicenses);
        return sb.toString();
    }

    /**
     * Accepts a multiple of VALID_MULTIPLE or exactly 1; with a multiple of 5, 10 gives 10, 1
     * gives 1, 0 gives 0, 7 logs a warning and gives INVALID_NUMBER_USERS, and -3 gives
     * NO_LICENSE.
     */
    private int checkConcurrentLicense(String humanReadable, int value) {
        if (value % LicenseCache.VALID_MULTIPLE == 0 || value == 1) {
            return value;
        } else if (value > 0) {
            logger.log(Level.WARNING, "Invalid Concurrent license '" + humanReadable + "' amount: " + value);
            return LicenseCache.INVALID_NUMBER_USERS;
        } else {
            return LicenseCache.NO_LICENSE;
        }
    }

    /**
     * The challenge comes from a Random seeded with the current time. If the native call throws,
     * the exception propagates, and value keeps NO_LICENSE only for the log line in finally.
     */
    private int loadFromFlex(String humanReadable, Function<Integer, Integer> nativeCall, final int bitmask) {
        logger.log(Level.FINE, "Started loading license " + humanReadable);
        long start = System.currentTimeMillis();
        int value = LicenseCache.NO_LICENSE;
        try {
            Random rg = new Random(System.currentTimeMillis());
            int rval = rg.nextInt();
            logger.log(Level.FINE, "Started native call for " + humanReadable);
            final int flexReturn = nativeCall.apply(rval);
            logger.log(Level.FINE, "Finished native call for " + humanReadable);

            // derive the expected offset from the random challenge; the difference is the license count
            logger.log(Level.FINE, "Started mashing for " + humanReadable);
            // Starts from the bitmask ORed with the challenge, then runs 32 rounds: even rounds
            // xor in a left shift, odd rounds an arithmetic right shift.
            int x = bitmask | rval;
            for (int i = 0; i < Integer.SIZE; i++) {
                boolean op = (i & 1) == 1;
                // The low four bits give 0 to 15, raised to at least 1, because a zero shift would
                // make x ^ x and wipe x to 0.
                int numshift = Math.max(rval & 0xF, 1);
                x = op ? x ^ (x >> numshift) : x ^ (x << numshift);
                // Arithmetic shift: a negative challenge keeps filling with ones, so its later
                // shifts are 15, while a positive one reaches 0 and shifts by 1.
                rval >>= 1;
            }
            logger.log(Level.FINE, "Finished mashing for " + humanReadable);

            // Int subtraction, which wraps silently if the difference overflows.
            value = x - flexReturn;
            return value;
        } finally {
            logger.log(Level.FINE, "Finished loading license '" + humanReadable + "(" + value + ")' duration: " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Power and base counts pass through checkConcurrentLicense, and the other counts are returned
     * as they are.
     */
    private int loadConcurrentPowerLicenses() {
        final String humanReadable = "Concurrent Power License";
        return checkConcurrentLicense(humanReadable, loadFromFlex(humanReadable, lib::powerBaseCheck, 89047253));
    }

    private int loadConcurrentBaseLicenses() {
        final String humanReadable = "Concurrent Base License";
        return checkConcurrentLicense(humanReadable, loadFromFlex(humanReadable, lib::userCheck, 97026767));
    }

    private int loadConcurrentEditorLicenses() {
        // Editor counts skip checkConcurrentLicense, so a negative or odd value reaches callers
        // unchanged.
        return loadFromFlex("Concurrent Editor License", lib::editorCheck, 87045341);
    }

    private int loadNamedAdminLicenses() {
        return loadFromFlex("Named Admin License", lib::countedAdminPMCheck, 1548965501);
    }

    private int loadNamedRegularLicenses() {
        return loadFromFlex("Named Regulare License", lib::countedRegularCheck, 948654829);
    }

    private int loadNamedProjectCreatorLicenses() {
        return loadFromFlex("Named Project Creator License", lib::countedCreatorCheck, 275604541);
    }

    private int loadNamedSDKLicenses() {
        return loadFromFlex("Named SDK License", lib::countedSDKCheck, 1238867551);
    }

    /**
     * Uses the same challenge scheme as loadFromFlex, with shift directions swapped (odd rounds
     * left, even rounds right) and a fixed start constant. An exception propagates, and the false
     * in value only feeds the log.
     */
    private boolean loadOption(Option option) {
        logger.log(Level.FINE, "Started checking Option " + option);
        long start = System.currentTimeMillis();
        boolean value = false;
        try {
            Random rg = new Random(System.currentTimeMillis());
            int rval = rg.nextInt();
            logger.log(Level.FINE, "Started native call for " + option);
            final int retval = lib.checkOptBit(option.bit(), rval);
            logger.log(Level.FINE, "Finished native call for " + option);

            // the option is set when the native result matches the value derived from the challenge
            logger.log(Level.FINE, "Started mashing for " + option);
            int x = 0x10001db3 | rval;
            for (int i = 0; i < Integer.SIZE; i++) {
                boolean op = (i & 1) == 1;
                int numshift = Math.max(rval & 0xF, 1);
                x = op ? x ^ (x << numshift) : x ^ (x >> numshift);
                rval >>= 1;
            }
            logger.log(Level.FINE, "Finished mashing for " + option);
            // The option is reported as set only when the native result equals the locally derived
            // value exactly.
            value = retval == x;
            return value;
        } finally {
            logger.log(Level.FINE, "Finished checking Option '" + option + "(" + value + ")' duration: " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Loaded last in the constructor, after all options.
     */
    private int loadPCMLicenses() {
        return loadFromFlex("PCM License", lib::pkgContentMgmtCheck, 70123499);
    }

}
