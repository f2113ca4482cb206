/*
 * Part of the stand-in server (stubs/server): the "newtrainschedule" JSON service, one document per
 * train of RailData, served on every host and path the app asks it from.
 * GET <host><path>?trainNum=<number> gives
 *   {"trainNumber", "trainName", "daysRunning": "Runs On: MON TUE ...",
 *    "scheduleData": [{"stationName": "NAME (CODE)", "stationCode", "arrivalTime" ("Source" at the
 *      first stop), "departureTime" ("Destination" at the last), "halt", "distance",
 *      "platform", "day"}, ...],
 *    "coachPosition": coaches from the engine, three spaces apart}
 * (all values strings); an unknown train gets a 404.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Set;

public final class ScheduleRoute implements RailServer.Route {

    /** host + path of every place the app reads the schedule from */
    private static final Set<String> PLACES = Set.of(
            "feed-one.example/api/newtrainschedule",
            "feed-two.example/newtrainschedule",
            "platform-data.example/api/newtrainschedule",
            "api.railinfo.example/api/newtrainschedule",
            "railway-data.example/api/newtrainschedule",
            "api.indianrails.in/newtrainschedule");

    /** day names in the order of RailData's running-day flags (Sunday first) */
    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    private final RailData data;

    public ScheduleRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        if (!PLACES.contains(host + path)) {
            return false;
        }
        String number = RailServer.query(exchange).get("trainNum");
        RailData.Train train = number == null ? null : data.trains.get(number.trim());
        if (train == null) {
            RailServer.send(exchange, 404, "application/json", "{\"error\":\"Train not found\"}");
        } else {
            RailServer.send(exchange, 200, "application/json", schedule(train));
        }
        return true;
    }

    String schedule(RailData.Train train) {
        StringBuilder days = new StringBuilder("Runs On:");
        // Monday first, as a timetable prints them
        for (int i = 1; i <= 7; i++) {
            if (train.days.charAt(i % 7) == '1') {
                days.append(' ').append(DAYS[i % 7]);
            }
        }
        StringBuilder json = new StringBuilder("{");
        field(json, "trainNumber", train.number).append(',');
        field(json, "trainName", train.name).append(',');
        field(json, "daysRunning", days.toString()).append(",\"scheduleData\":[");
        int last = train.stops.size() - 1;
        for (int i = 0; i <= last; i++) {
            RailData.Stop stop = train.stops.get(i);
            RailData.Station station = data.stations.get(stop.code);
            json.append(i == 0 ? "{" : ",{");
            field(json, "stationName", (station == null ? stop.code : station.name) + " (" + stop.code + ")").append(',');
            field(json, "stationCode", stop.code).append(',');
            field(json, "arrivalTime", i == 0 ? "Source" : stop.arrival).append(',');
            field(json, "departureTime", i == last ? "Destination" : stop.departure).append(',');
            field(json, "halt", i == 0 || i == last ? "-" : halt(stop) + " min").append(',');
            field(json, "distance", String.valueOf(stop.distance)).append(',');
            field(json, "platform", String.valueOf(stop.platform)).append(',');
            field(json, "day", String.valueOf(stop.day)).append('}');
        }
        json.append("],");
        field(json, "coachPosition", String.join("   ", train.coaches)).append('}');
        return json.toString();
    }

    /** Minutes between arrival and departure at an intermediate stop. */
    static int halt(RailData.Stop stop) {
        int halt = minutes(stop.departure) - minutes(stop.arrival);
        return halt < 0 ? halt + 24 * 60 : halt;
    }

    /** "hh:mm" as minutes after midnight. */
    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static StringBuilder field(StringBuilder json, String key, String value) {
        json.append('"').append(key).append("\":\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\');
            }
            json.append(c);
        }
        return json.append('"');
    }
}
