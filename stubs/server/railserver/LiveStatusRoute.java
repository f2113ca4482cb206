/*
 * Part of the stand-in server (stubs/server): the live running-status pages of runningstatus.in.
 * GET http://runningstatus.in/status/<number>-<yesterday|today|tomorrow> gives an HTML page with
 * the train's name in div.runningstatus-widget-title h1, a summary in the second
 * div.runningstatus-widget-content (after a first sentence ending in '.'), and a
 * table.table.table-striped.table-bordered whose body rows are: station "NAME (CODE)", platform,
 * scheduled arrival ("Source" at the first stop), scheduled departure ("Destination" at the last),
 * "E.T.A.: hh:mm / E.T.D.: hh:mm", average speed "n km/h" and status.
 * The run is the one that leaves its first station on that day; it is late by a fixed number of
 * minutes per train and day (lateness), at every stop. The status column compares those times with
 * the clock. A run on that day's partially cancelled list (MntesRoute) reads "Cancelled" in the
 * E.T.A. / E.T.D. and status cells of its cancelled section. A train RailData does not know gets a
 * page without the table.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LiveStatusRoute implements RailServer.Route {

    private static final Pattern PATH = Pattern.compile("/status/(\\w+)-(yesterday|today|tomorrow)");

    private final RailData data;

    public LiveStatusRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!host.equals("runningstatus.in") || !m.matches()) {
            return false;
        }
        int offset = m.group(2).equals("yesterday") ? -1 : m.group(2).equals("today") ? 0 : 1;
        RailData.Train train = data.trains.get(m.group(1));
        RailServer.send(exchange, 200, "text/html",
                train == null ? notFound(m.group(1)) : page(train, offset, LocalDateTime.now()));
        return true;
    }

    /** Minutes the run leaving its first station on today + dayOffset is late, at every stop. */
    public static int lateness(RailData.Train train, int dayOffset) {
        return (Integer.parseInt(train.number) + 13 * (dayOffset + 2)) % 50;
    }

    /** The first cancelled stop of the run leaving its first station on start, or the number of stops. */
    public static int cancelledFrom(RailData data, RailData.Train train, LocalDate start) {
        return new MntesRoute(data).trains("EPC", start).stream().anyMatch(t -> t.number.equals(train.number))
                ? MntesRoute.partialSection(train)[0] : train.stops.size();
    }

    String page(RailData.Train train, int dayOffset, LocalDateTime now) {
        LocalDate start = now.toLocalDate().plusDays(dayOffset);
        int late = lateness(train, dayOffset);
        int last = train.stops.size() - 1;
        int cancelled = cancelledFrom(data, train, start);
        StringBuilder rows = new StringBuilder();
        String summary = "Yet to start from " + station(train.stops.get(0).code) + ", expected at "
                + clock(ScheduleRoute.minutes(train.stops.get(0).departure) + late) + ".";
        for (int i = 0; i <= last; i++) {
            RailData.Stop stop = train.stops.get(i);
            // minutes after midnight of the start day, delay included
            int arrival = i == 0 ? -1 : absolute(stop, stop.arrival) + late;
            int departure = i == last ? -1 : absolute(stop, stop.departure) + late;
            String status;
            if (i >= cancelled) {
                status = "Cancelled";
            } else if (departure >= 0 && !now.isBefore(start.atStartOfDay().plusMinutes(departure))) {
                status = "Departed";
                summary = "Departed from " + station(stop.code) + " at " + clock(departure) + ", " + late + " min late.";
            } else if (arrival >= 0 && !now.isBefore(start.atStartOfDay().plusMinutes(arrival))) {
                status = "Arrived";
                summary = "Arrived at " + station(stop.code) + " at " + clock(arrival) + ", " + late + " min late.";
            } else {
                status = i == 0 ? "Yet to depart" : "Yet to arrive";
            }
            int speed = 0;
            if (i > 0) {
                RailData.Stop previous = train.stops.get(i - 1);
                int minutes = absolute(stop, stop.arrival) - absolute(previous, previous.departure);
                speed = minutes <= 0 ? 0 : (stop.distance - previous.distance) * 60 / minutes;
            }
            rows.append("<tr><td>").append(station(stop.code))
                    .append("</td><td>").append(stop.platform)
                    .append("</td><td>").append(i == 0 ? "Source" : stop.arrival)
                    .append("</td><td>").append(i == last ? "Destination" : stop.departure)
                    .append("</td><td>").append(i >= cancelled ? "Cancelled" : "E.T.A.: " + (i == 0 ? "Source"
                            : clock(arrival)) + " / E.T.D.: " + (i == last ? "Destination" : clock(departure)))
                    .append("</td><td>").append(speed).append(" km/h")
                    .append("</td><td>").append(status)
                    .append("</td></tr>\n");
        }
        String date = start.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        return "<!DOCTYPE html>\n<html><head><title>" + train.name + " (" + train.number + ") Running Status</title></head>\n"
                + "<body>\n<div class=\"runningstatus-widget-title\"><h1>" + train.name + " (" + train.number
                + ") Running Status</h1></div>\n"
                + "<div class=\"runningstatus-widget-content\">Live running status of Indian trains</div>\n"
                + "<div class=\"runningstatus-widget-content\">Running status of " + train.number + " started on "
                + date + ". " + summary + "</div>\n"
                + "<table class=\"table table-striped table-bordered\">\n"
                + "<thead><tr><th>Station</th><th>PF</th><th>Sch. Arr</th><th>Sch. Dep</th>"
                + "<th>E.T.A. / E.T.D.</th><th>Avg. Speed</th><th>Status</th></tr></thead>\n"
                + "<tbody>\n" + rows + "</tbody>\n</table>\n</body></html>\n";
    }

    private static String notFound(String number) {
        return "<!DOCTYPE html>\n<html><head><title>Train Not Found</title></head>\n<body>\n"
                + "<div class=\"runningstatus-widget-title\"><h1>Train Not Found</h1></div>\n"
                + "<div class=\"runningstatus-widget-content\">Live running status of Indian trains</div>\n"
                + "<div class=\"runningstatus-widget-content\">No train found. There is no train with number "
                + number.replace("<", "&lt;") + ".</div>\n</body></html>\n";
    }

    private String station(String code) {
        RailData.Station station = data.stations.get(code);
        return (station == null ? code : station.name) + " (" + code + ")";
    }

    /** A stop time as minutes after midnight of the day the run starts. */
    private static int absolute(RailData.Stop stop, String time) {
        return (stop.day - 1) * 24 * 60 + ScheduleRoute.minutes(time);
    }

    private static String clock(int minutes) {
        minutes = minutes % (24 * 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
