/*
 * Part of the stand-in server (stubs/server): the train search and seat availability services.
 *   trainsearch.example/api/findtrains, api.indianrails.in/findtrains, findtrains.example/api/findtrains
 *       ?fromStation=<code>&toStation=<code>   the trains whose stops include both stations in that
 *       order (FindTrainresult, Trainresult): {"trainData":[{...}]}, empty for an unknown pair; a
 *       station code it does not know gets the service's HTML error page, with status 200
 *   api.confirmtkt.com/api/trains/<no>/availability?source=..&destination=..&doj=d-m-yyyy
 *       &travelclass=..&quota=..   (answered through ConfirmtktRoute) the availability of one train,
 *       class, quota and date (CurrentSeatQueryResult), the same for the same request; a train that
 *       does not run then, a class it lacks, a past date or a tatkal date more than a day ahead is a 404.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

public final class TrainSearchRoute implements RailServer.Route {

    /** The class codes in the order of the feed's "classes" flags (class_arrayValues). */
    private static final String[] CLASSES = {"1A", "2A", "3A", "3E", "CC", "SL", "FC", "2S"};
    /** The coach letter of each class: H1 is first AC, A1 second AC, B1 third AC, M1 3 AC economy... */
    private static final String COACH_LETTERS = "HABMCSFD";

    private final RailData data;

    public TrainSearchRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        boolean findTrains = (host.equals("trainsearch.example") || host.equals("findtrains.example"))
                && path.equals("/api/findtrains")
                || host.equals("api.indianrails.in") && path.equals("/findtrains");
        if (!findTrains) {
            return false;
        }
        Map<String, String> query = RailServer.query(exchange);
        String src = query.getOrDefault("fromStation", "").trim().toUpperCase();
        String dst = query.getOrDefault("toStation", "").trim().toUpperCase();
        if (!data.stations.containsKey(src) || !data.stations.containsKey(dst)) {
            RailServer.send(exchange, 200, "text/html", "<html><body><h1>Invalid station code</h1></body></html>");
            return true;
        }
        StringBuilder trains = new StringBuilder();
        for (RailData.Train train : data.trainsBetween(src, dst)) {
            trains.append(trains.length() == 0 ? "" : ",").append(trainItem(train, src, dst));
        }
        RailServer.send(exchange, 200, "application/json", "{\"trainData\":[" + trains + "]}");
        return true;
    }

    /** One train between two of its stops, in the fields FindTrainresult reads. */
    private String trainItem(RailData.Train train, String src, String dst) {
        RailData.Stop from = train.stops.get(train.stopIndex(src));
        RailData.Stop to = train.stops.get(train.stopIndex(dst));
        int minutes = (to.day - from.day) * 1440 + minutes(to.arrival) - minutes(from.departure);
        int distance = to.distance - from.distance;
        String classes = classes(train);
        StringBuilder fares = new StringBuilder();
        for (int i = 0; i < CLASSES.length; i++) {
            if (classes.charAt(i) == '1') {
                fares.append(fares.length() == 0 ? "" : ",").append(json(CLASSES[i] + ": Rs "
                        + Math.round(distance * ConfirmtktRoute.RATE_PER_KM.get(CLASSES[i]))));
            }
        }
        String type = train.name.contains("RAJDHANI") ? "RAJ" : train.name.contains("SHATABDI") ? "SHT" : "EXP";
        return "{\"trainName\":" + json(train.name)
                + ",\"trainNumber\":" + json(train.number)
                + ",\"departureTime\":" + json(from.departure)
                + ",\"arrivalTime\":" + json(to.arrival)
                + ",\"duration\":" + json(String.format("%02d:%02d", minutes / 60, minutes % 60))
                + ",\"originStation\":" + json(data.stations.get(from.code).name + "(" + from.code + ")")
                + ",\"destinationStation\":" + json(data.stations.get(to.code).name + "(" + to.code + ")")
                + ",\"daysOfWeek\":" + json(daysFrom(train, from))
                + ",\"classes\":" + json(classes)
                + ",\"distance\":" + json(String.valueOf(distance))
                + ",\"trainType\":" + json(type)
                + ",\"avgSpeed\":" + json(String.valueOf(Math.round(distance * 60.0 / minutes)))
                + ",\"pantry\":" + json(train.coaches.contains("PC") ? "Y" : "N")
                + ",\"fares\":[" + fares + "]"
                + "}";
    }

    /** The weekdays the train leaves that stop, Monday first ("1" = runs); the data's are Sunday first at its origin. */
    private static String daysFrom(RailData.Train train, RailData.Stop stop) {
        StringBuilder days = new StringBuilder();
        for (int monday = 0; monday < 7; monday++) {
            int sunday = (monday + 1) % 7;
            days.append(train.days.charAt(((sunday - (stop.day - 1)) % 7 + 7) % 7));
        }
        return days.toString();
    }

    /** "1"/"0" for each of CLASSES, from the train's coaches (a letter and a number, e.g. B1). */
    private static String classes(RailData.Train train) {
        char[] flags = "00000000".toCharArray();
        for (String coach : train.coaches) {
            int i = COACH_LETTERS.indexOf(coach.charAt(0));
            if (i >= 0 && coach.length() > 1 && Character.isDigit(coach.charAt(1))) {
                flags[i] = '1';
            }
        }
        return new String(flags);
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The seat availability of a train between two of its stops in a class and quota on a date:
     * seats left, or a waiting list with the chance that it confirms, fixed for each request.
     */
    static void availability(HttpExchange exchange, RailData data, String number, Map<String, String> query)
            throws IOException {
        RailData.Train train = data.trains.get(number);
        String travelClass = query.getOrDefault("travelclass", "");
        String quota = query.getOrDefault("quota", "");
        int from = train == null ? -1 : train.stopIndex(query.getOrDefault("source", ""));
        int to = train == null ? -1 : train.stopIndex(query.getOrDefault("destination", ""));
        int classIndex = java.util.Arrays.asList(CLASSES).indexOf(travelClass);
        Calendar doj = date(query.getOrDefault("doj", ""));
        if (from < 0 || to <= from || classIndex < 0 || classes(train).charAt(classIndex) != '1' || doj == null) {
            RailServer.send(exchange, 404, "application/json", "{\"Error\":\"No such journey\"}");
            return;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long daysAhead = Math.round((doj.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        Calendar start = (Calendar) doj.clone();
        start.add(Calendar.DAY_OF_MONTH, -(train.stops.get(from).day - 1));
        boolean tatkal = quota.equals("CK") || quota.equals("PT");
        if (daysAhead < 0 || !train.runsOn(start) || tatkal && daysAhead > 1) {
            RailServer.send(exchange, 404, "application/json", "{\"Error\":\"Not available on this date\"}");
            return;
        }
        String key = number + "|" + travelClass + "|" + quota + "|" + doj.get(Calendar.YEAR) + "-"
                + (doj.get(Calendar.MONTH) + 1) + "-" + doj.get(Calendar.DAY_OF_MONTH);
        int seats = Math.floorMod(key.hashCode(), 160) - 60;
        String status, current, prediction;
        if (seats > 0) {
            status = "Confirm";
            current = String.format("AVAILABLE-%04d", seats);
            prediction = "100%";
        } else {
            int waiting = 1 - seats;
            int chance = Math.max(5, 100 - waiting * 3);
            String list = quota.equals("CK") ? "TQWL" : quota.equals("PT") ? "PQWL" : "GNWL";
            status = chance >= 60 ? "Probable" : "No Chance";
            current = list + (waiting + waiting / 2) + "/WL" + waiting;
            prediction = chance + "%";
        }
        RailServer.send(exchange, 200, "application/json", "{\"ConfirmTktStatus\":" + json(status)
                + ",\"CurrentStatus\":" + json(current)
                + ",\"Prediction\":" + json(prediction)
                + ",\"TravelClass\":" + json(travelClass)
                + "}");
    }

    /** A d-m-yyyy date (padded or not), or null; no month 13 or day 31 of a shorter month. */
    private static Calendar date(String doj) {
        String[] parts = doj.split("-");
        try {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.setLenient(false);
            date.set(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[1].trim()) - 1,
                    Integer.parseInt(parts[0].trim()));
            date.getTimeInMillis();
            return date;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
