/*
 * Part of the stand-in server (stubs/server): the stations and trains it answers from, read from
 * the app's own asset src/main/assets/railway_data.txt, so every train and station the app offers
 * is one the server knows.
 */
package railserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RailData {

    public static final class Station {
        public final String code, name;
        public final double latitude, longitude;

        Station(String code, String name, double latitude, double longitude) {
            this.code = code;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final class Stop {
        /** arrival and departure are "-" at the first and the last stop */
        public final String code, arrival, departure;
        public final int day, distance, platform;

        Stop(String code, String arrival, String departure, int day, int distance, int platform) {
            this.code = code;
            this.arrival = arrival;
            this.departure = departure;
            this.day = day;
            this.distance = distance;
            this.platform = platform;
        }
    }

    public static final class Train {
        /** days: seven 0/1 flags, Sunday first */
        public final String number, name, days;
        public final List<String> coaches;
        public final List<Stop> stops = new ArrayList<>();

        Train(String number, String name, String days, List<String> coaches) {
            this.number = number;
            this.name = name;
            this.days = days;
            this.coaches = coaches;
        }

        /** Whether the train leaves its first station on that date. */
        public boolean runsOn(Calendar date) {
            return days.charAt(date.get(Calendar.DAY_OF_WEEK) - 1) == '1';
        }

        /** The index of the stop at that station, or -1. */
        public int stopIndex(String code) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).code.equalsIgnoreCase(code)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final Map<String, Train> trains = new LinkedHashMap<>();

    public static RailData load() throws IOException {
        RailData data = new RailData();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/railway_data.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("station")) {
                data.stations.put(f[1], new Station(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
            } else if (f[0].equals("train")) {
                data.trains.put(f[1], new Train(f[1], f[2], f[3], List.of(f[4].split(","))));
            } else if (f[0].equals("stop")) {
                data.trains.get(f[1]).stops.add(new Stop(f[2], f[3], f[4], Integer.parseInt(f[5]),
                        Integer.parseInt(f[6]), Integer.parseInt(f[7])));
            }
        }
        return data;
    }

    /** The train with that number, or with "NAME - NUMBER" / "NUMBER - NAME" naming it; null if none. */
    public Train train(String query) {
        for (String part : query.split("-")) {
            Train train = trains.get(part.trim());
            if (train != null) {
                return train;
            }
        }
        return null;
    }

    /** The trains that call at src and later at dst. */
    public List<Train> trainsBetween(String src, String dst) {
        List<Train> found = new ArrayList<>();
        for (Train train : trains.values()) {
            int from = train.stopIndex(src), to = train.stopIndex(dst);
            if (from >= 0 && to > from) {
                found.add(train);
            }
        }
        return found;
    }
}
