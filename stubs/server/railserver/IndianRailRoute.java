/*
 * Part of the stand-in server (stubs/server): the train-by-name enquiry form of www.indianrail.gov.in.
 * POST /cgi_bin/inet_trnnum_cgi.cgi with the form lccp_trnname=<part of a name> (RouteScheduleResult)
 * gives an HTML page whose table.table_border_both holds two heading rows, then one row per train of
 * RailData whose name contains the text (any case): number, name, source station name and code,
 * destination station name and code.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class IndianRailRoute implements RailServer.Route {

    private final RailData data;

    public IndianRailRoute(RailData data) {
        this.data = data;
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        if (!host.equals("www.indianrail.gov.in") || !path.equals("/cgi_bin/inet_trnnum_cgi.cgi")) {
            return false;
        }
        String name = RailServer.form(exchange).getOrDefault("lccp_trnname", "").trim().toUpperCase();
        StringBuilder html = new StringBuilder("<html><body><table class=\"table_border_both\">")
                .append("<tr><td colspan=\"6\">Trains matching: ").append(escape(name)).append("</td></tr>")
                .append("<tr><td>Train No</td><td>Train Name</td><td>Source Station</td><td>Code</td>")
                .append("<td>Destination Station</td><td>Code</td></tr>");
        for (RailData.Train train : data.trains.values()) {
            if (train.name.contains(name)) {
                String from = train.stops.get(0).code;
                String to = train.stops.get(train.stops.size() - 1).code;
                html.append("<tr><td>").append(train.number).append("</td><td>").append(escape(train.name))
                        .append("</td><td>").append(escape(data.stations.get(from).name)).append("</td><td>").append(from)
                        .append("</td><td>").append(escape(data.stations.get(to).name)).append("</td><td>").append(to)
                        .append("</td></tr>");
            }
        }
        RailServer.send(exchange, 200, "text/html", html.append("</table></body></html>").toString());
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
