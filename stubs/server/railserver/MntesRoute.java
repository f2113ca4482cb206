/*
 * Part of the stand-in server (stubs/server): the exceptional-trains lists of NTES on
 * enquiry.indianrail.gov.in (http and https). POST /mntes/q (or /mntes/enquiry) with the list in
 * the form field or query parameter excpType: EC fully cancelled, EPC partially cancelled,
 * ED diverted, ER rescheduled; the form field excpDate (dd-MMM-yyyy, English month) names the day,
 * today when absent. The answer is an HTML page whose first
 * table.table-bordered.table-condensed.table-striped holds a heading row, the header rows and one
 * row per train:
 *   EC:  heading, 1 header row;  td0 = span number, a name, font type, font days, font "SRC-DST";
 *        td1 type; td2 start "dd-MMM-yyyy hh:mm"
 *   EPC: heading, 2 header rows; td0 = span number, a name, font "SRC-DST"; td1 type; td2 start;
 *        td3 = span from-code, span to-code (the cancelled section)
 *   ED:  heading, 2 header rows; td0 = span "NUMBER [NAME]", font type, font "SRC-DST"; td1 type;
 *        td2 start; td3 = font name, span code (diverted from), font name, span code (diverted to)
 *   ER:  heading, 1 header row;  td0 = span number, a name, font "SRC-DST"; td1 type; td2 start;
 *        td3 rescheduled "dd-MMM-yyyy hh:mm"; td4 delay "hh:mm"
 * Which trains are on which list is fixed per day: train i of RailData (file order) is on list
 * (i + epoch day) % 6 (0 EC, 1 EPC, 2 ED, 3 ER, else none) when it runs that day. A date that does
 * not parse finds no trains (the table has the heading and header rows only).
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MntesRoute implements RailServer.Route {

    public static final String[] TYPES = {"EC", "EPC", "ED", "ER"};

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    private final RailData data;

    public MntesRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        if (!host.equals("enquiry.indianrail.gov.in") || !(path.equals("/mntes/q") || path.equals("/mntes/enquiry"))) {
            return false;
        }
        Map<String, String> params = RailServer.query(exchange);
        params.putAll(RailServer.form(exchange));
        String type = params.getOrDefault("excpType", "");
        if (list(type) < 0) {
            return false;
        }
        String asked = params.get("excpDate");
        LocalDate date;
        try {
            date = asked == null || asked.isEmpty() ? LocalDate.now() : LocalDate.parse(asked, DATE);
        } catch (DateTimeParseException e) {
            date = null;
        }
        RailServer.send(exchange, 200, "text/html", page(type, date, asked));
        return true;
    }

    private static int list(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /** The trains on list type (EC, EPC, ED, ER) on that date, in RailData's order. */
    public List<RailData.Train> trains(String type, LocalDate date) {
        List<RailData.Train> found = new ArrayList<>();
        Calendar day = GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault()));
        int i = 0;
        for (RailData.Train train : data.trains.values()) {
            if ((i + date.toEpochDay()) % 6 == list(type) && train.runsOn(day)) {
                found.add(train);
            }
            i++;
        }
        return found;
    }

    /** The cancelled section of a partially cancelled train: the indexes of its first and last stop. */
    public static int[] partialSection(RailData.Train train) {
        int n = train.stops.size();
        return new int[] {n / 2, n - 1};
    }

    /** The diverted section of a diverted train: the indexes of its first and last stop. */
    public static int[] divertedSection(RailData.Train train) {
        int n = train.stops.size();
        return new int[] {(n - 1) / 3, n - 1 - (n - 1) / 3};
    }

    /** The delay of a rescheduled train, in minutes. */
    public static int delayMinutes(RailData.Train train) {
        return (Integer.parseInt(train.number) % 5 + 1) * 45;
    }

    String page(String type, LocalDate date, String asked) {
        String title = type.equals("EC") ? "Fully Cancelled Trains" : type.equals("EPC") ? "Partially Cancelled Trains"
                : type.equals("ED") ? "Diverted Trains" : "Rescheduled Trains";
        StringBuilder html = new StringBuilder("<html><body><h3>NTES</h3>\n"
                + "<table class=\"table table-bordered table-condensed table-striped\">\n");
        html.append("<tr><td colspan=\"5\">").append(title).append(" on ")
                .append(date == null ? escape(String.valueOf(asked)) : DATE.format(date)).append("</td></tr>\n");
        if (type.equals("EPC") || type.equals("ED")) {
            html.append("<tr><td colspan=\"5\">").append(type.equals("EPC")
                    ? "Cancelled between the stations shown" : "Runs by another route between the stations shown")
                    .append("</td></tr>\n");
        }
        html.append("<tr><th>Train</th><th>Type</th><th>Start</th>")
                .append(type.equals("EC") ? "" : type.equals("ER") ? "<th>Rescheduled</th><th>Delay</th>" : "<th>Section</th>")
                .append("</tr>\n");
        for (RailData.Train train : date == null ? new ArrayList<RailData.Train>() : trains(type, date)) {
            html.append(row(type, train, date)).append('\n');
        }
        return html.append("</table></body></html>\n").toString();
    }

    private String row(String type, RailData.Train train, LocalDate date) {
        List<RailData.Stop> stops = train.stops;
        String route = stops.get(0).code + "-" + stops.get(stops.size() - 1).code;
        String kind = train.name.substring(train.name.lastIndexOf(' ') + 1);
        String departure = stops.get(0).departure;
        String start = DATE.format(date) + " " + departure;
        StringBuilder row = new StringBuilder("<tr><td>");
        if (type.equals("ED")) {
            row.append("<span>").append(train.number).append(" [").append(escape(train.name)).append("]</span> ")
                    .append("<font>").append(kind).append("</font> <font>").append(route).append("</font>");
        } else {
            row.append("<span>").append(train.number).append("</span> <a href=\"#\">").append(escape(train.name))
                    .append("</a> ");
            if (type.equals("EC")) {
                row.append("<font>").append(kind).append("</font> <font>").append(days(train)).append("</font> ");
            }
            row.append("<font>").append(route).append("</font>");
        }
        row.append("</td><td>").append(kind).append("</td><td>").append(start).append("</td>");
        if (type.equals("EPC")) {
            int[] section = partialSection(train);
            row.append("<td><span>").append(stops.get(section[0]).code).append("</span> to <span>")
                    .append(stops.get(section[1]).code).append("</span></td>");
        } else if (type.equals("ED")) {
            int[] section = divertedSection(train);
            row.append("<td>").append(station(stops.get(section[0]).code)).append(" to ")
                    .append(station(stops.get(section[1]).code)).append("</td>");
        } else if (type.equals("ER")) {
            int delay = delayMinutes(train);
            LocalDateTime moved = date.atTime(LocalTime.parse(departure)).plusMinutes(delay);
            row.append("<td>").append(DATE.format(moved)).append(' ')
                    .append(String.format("%02d:%02d", moved.getHour(), moved.getMinute())).append("</td><td>")
                    .append(String.format("%02d:%02d", delay / 60, delay % 60)).append("</td>");
        }
        return row.append("</tr>").toString();
    }

    /** "<font>NAME</font> <span>CODE</span>" */
    private String station(String code) {
        RailData.Station station = data.stations.get(code);
        return "<font>" + escape(station == null ? code : station.name) + "</font> <span>" + code + "</span>";
    }

    private static String days(RailData.Train train) {
        String[] names = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        StringBuilder days = new StringBuilder("Runs:");
        for (int i = 0; i < 7; i++) {
            if (train.days.charAt(i) == '1') {
                days.append(' ').append(names[i]);
            }
        }
        return days.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
