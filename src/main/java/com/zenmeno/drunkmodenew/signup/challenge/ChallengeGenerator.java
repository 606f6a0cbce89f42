package com.zenmeno.drunkmodenew.signup.challenge;

import java.util.Random;

public class ChallengeGenerator {

    public static int randomDelay() {

        // nextInt(7001) gives 0..7000, so the delay is 1000..8000 inclusive.
        return 1000 + new Random().nextInt(7000 + (0 + 1));

    }

    public static int[] randomOperands() {

        Random random = new Random();

        // o1 is 100..400 and o2 is 500..900, so o2 - o1 is always 100..800 and never negative.
        int o1 = 100 + random.nextInt(300 + (0 + 1));

        int o2 = 500 + random.nextInt(400 + (0 + 1));

        return new int[] {o1, o2, (o2 - o1)};

    }

    public static String[] subtractionChallenge() {

        int[] array = randomOperands();

        return new String[] {"Enter the solution for the following:\n" +
                String.valueOf(array[1]) + " - " + String.valueOf(array[0]) + " = ?",
                String.valueOf(array[2])};


    }
}
