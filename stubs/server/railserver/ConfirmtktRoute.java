/*
 * Part of the stand-in server (stubs/server): the api.confirmtkt.com service. Answers
 *   /api/pnr/status/<pnr>            the PNR status (PnrStatusResult), for the PNRs defined below
 *   /api/trains/<no>/fare?source=..&destination=..&doj=..&travelclass=..&quota=..
 *                                    the fare between two stops of a train (TrainFareDetails)
 *   /api/trains/<no>/availability?...  the seat availability (TrainSearchRoute.availability)
 * An unknown PNR, train, station pair or class is a 404, which the app treats as a failed request.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfirmtktRoute implements RailServer.Route {

    private static final Pattern PNR_STATUS = Pattern.compile("/api/pnr/status/([^/]*)");
    private static final Pattern TRAIN_PATH = Pattern.compile("/api/trains/([^/]+)/([^/]+)");

    /** Rupees per km of each class code (class_arrayValues). */
    static final Map<String, Double> RATE_PER_KM = new LinkedHashMap<>();

    static {
        RATE_PER_KM.put("1A", 3.60);
        RATE_PER_KM.put("2A", 2.10);
        RATE_PER_KM.put("3A", 1.50);
        RATE_PER_KM.put("3E", 1.35);
        RATE_PER_KM.put("CC", 1.20);
        RATE_PER_KM.put("SL", 0.55);
        RATE_PER_KM.put("FC", 1.80);
        RATE_PER_KM.put("2S", 0.35);
    }

    /** A booked PNR: train, journey, class, days from today, chart state and the passengers. */
    private static final class Pnr {
        final String train, from, to, travelClass;
        final int daysFromToday;
        final boolean chartPrepared;
        /** per passenger: booking status, current status, coach ("-" for none) */
        final String[][] passengers;

        Pnr(String train, String from, String to, String travelClass, int daysFromToday, boolean chartPrepared,
                String[]... passengers) {
            this.train = train;
            this.from = from;
            this.to = to;
            this.travelClass = travelClass;
            this.daysFromToday = daysFromToday;
            this.chartPrepared = chartPrepared;
            this.passengers = passengers;
        }
    }

    private static final Map<String, Pnr> PNRS = new LinkedHashMap<>();

    static {
        // confirmed, travelling in three days, chart not yet prepared
        PNRS.put("4512345678", new Pnr("12301", "HWH", "NDLS", "3A", 3, false,
                new String[] {"CNF/B4/23/GN", "CNF/B4/23", "B4"},
                new String[] {"CNF/B4/24/GN", "CNF/B4/24", "B4"}));
        // travelling today, chart prepared
        PNRS.put("8201234567", new Pnr("12951", "BCT", "NDLS", "2A", 0, true,
                new String[] {"CNF/A2/15/GN", "CNF/A2/15", "A2"}));
        // waitlisted, travelling in ten days
        PNRS.put("6109876543", new Pnr("12621", "MAS", "BPL", "SL", 10, false,
                new String[] {"GNWL/45/GN", "GNWL/12", "-"}));
    }

    private final RailData data;

    public ConfirmtktRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        if (!host.equals("api.confirmtkt.com")) {
            return false;
        }
        Matcher pnr = PNR_STATUS.matcher(path);
        if (pnr.matches()) {
            pnrStatus(exchange, pnr.group(1));
            return true;
        }
        Matcher train = TRAIN_PATH.matcher(path);
        if (train.matches()) {
            String number = train.group(1);
            Map<String, String> query = RailServer.query(exchange);
            switch (train.group(2)) {
                case "fare":
                    fare(exchange, number, query);
                    return true;
                case "availability":
                    TrainSearchRoute.availability(exchange, data, number, query);
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void pnrStatus(HttpExchange exchange, String number) throws IOException {
        Pnr booking = PNRS.get(number);
        if (booking == null) {
            RailServer.send(exchange, 404, "application/json", "{\"Error\":\"PNR not found\"}");
            return;
        }
        RailData.Train train = data.trains.get(booking.train);
        // The journey date moves with the clock: each request sets it daysFromToday after the
        // current day, whereas a real booking keeps one fixed date.
        Calendar doj = Calendar.getInstance();
        doj.add(Calendar.DAY_OF_MONTH, booking.daysFromToday);
        StringBuilder passengers = new StringBuilder();
        for (String[] passenger : booking.passengers) {
            int coach = train.coaches.indexOf(passenger[2]);
            passengers.append(passengers.length() == 0 ? "" : ",")
                    .append("{\"BookingStatus\":").append(json(passenger[0]))
                    .append(",\"CurrentStatus\":").append(json(passenger[1]))
                    .append(",\"CoachPosition\":").append(json(coach < 0 ? "0" : String.valueOf(coach)))
                    .append("}");
        }
        String body = "{\"PassengerStatus\":[" + passengers + "]"
                + ",\"TrainName\":" + json(train.name)
                + ",\"TrainNo\":" + json(train.number)
                + ",\"Doj\":" + json(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(doj.getTime()))
                + ",\"Class\":" + json(booking.travelClass)
                + ",\"BoardingStationName\":" + json(data.stations.get(booking.from).name)
                + ",\"BoardingPoint\":" + json(booking.from)
                + ",\"ReservationUptoName\":" + json(data.stations.get(booking.to).name)
                + ",\"ReservationUpto\":" + json(booking.to)
                + ",\"ChartPrepared\":" + booking.chartPrepared
                + "}";
        RailServer.send(exchange, 200, "application/json", body);
    }

    /** Fare = the distance between the two stops times the class's rate, rounded to a rupee. */
    private void fare(HttpExchange exchange, String number, Map<String, String> query) throws IOException {
        RailData.Train train = data.trains.get(number);
        String source = query.getOrDefault("source", "");
        String destination = query.getOrDefault("destination", "");
        String travelClass = query.getOrDefault("travelclass", "");
        Double rate = RATE_PER_KM.get(travelClass);
        int from = train == null ? -1 : train.stopIndex(source);
        int to = train == null ? -1 : train.stopIndex(destination);
        if (rate == null || from < 0 || to <= from) {
            RailServer.send(exchange, 404, "application/json", "{\"Error\":\"No fare for this journey\"}");
            return;
        }
        // The fare here is the distance times a flat per-km class rate; real railway fares are
        // built from distance slabs plus reservation and other charges.
        int distance = train.stops.get(to).distance - train.stops.get(from).distance;
        String body = "{\"TrainNo\":" + json(train.number)
                + ",\"TrainName\":" + json(train.name)
                + ",\"Source\":" + json(train.stops.get(from).code)
                + ",\"Destination\":" + json(train.stops.get(to).code)
                + ",\"TravelClass\":" + json(travelClass)
                + ",\"Quota\":" + json(query.getOrDefault("quota", ""))
                + ",\"Distance\":" + json(String.valueOf(distance))
                + ",\"Fare\":" + json(String.valueOf(Math.round(distance * rate)))
                + "}";
        RailServer.send(exchange, 200, "application/json", body);
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
