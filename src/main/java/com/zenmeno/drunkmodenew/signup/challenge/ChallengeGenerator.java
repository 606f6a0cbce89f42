/*
 * Supplies random values for a signup challenge, namely a delay in milliseconds and a subtraction
 * question together with its answer.
 */
package com.zenmeno.drunkmodenew.signup.challenge;

import java.util.Random;

public class ChallengeGenerator {

    public static int randomDelay() {

        // nextInt(7001) yields 0..7000, so the delay ranges from 1000 to 8000 inclusive.
        return 1000 + new Random().nextInt(7000 + (0 + 1));

    }

    public static int[] randomOperands() {

        Random random = new Random();

        // subtrahend is 100..400 and minuend is 500..900, so minuend - subtrahend is always 100..800
        // and never negative.
        int subtrahend = 100 + random.nextInt(300 + (0 + 1));

        int minuend = 500 + random.nextInt(400 + (0 + 1));

        // The array order is subtrahend, minuend, difference, and subtractionChallenge depends on
        // these positions.
        return new int[] {subtrahend, minuend, (minuend - subtrahend)};

    }

    /**
     * Returns the prompt and the expected answer as text. For example, operands 250 and 700 give
     * "700 - 250 = ?" and "450".
     */
    public static String[] subtractionChallenge() {

        int[] operands = randomOperands();

        return new String[] {"Enter the solution for the following:\n" +
                String.valueOf(operands[1]) + " - " + String.valueOf(operands[0]) + " = ?",
                String.valueOf(operands[2])};


    }
}
