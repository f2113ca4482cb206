/*
 * Part of the stand-in server (stubs/server): the promo service of service-host.example that the
 * splash and exit screens (SplashExit.network.AppDataLoader, SplashExit.task.TokenTask) call.
 * GET /dj/service/app_link/media_app_zone_splash/838 and .../media_app_zone_exit/838 give
 *   {"status": true, "privacy_link", "ac_link",
 *    "data": [{"application_name", "application_link", "icon_link"}, ...]}
 * (the app builds these paths with doubled slashes, "service//app_link/..._splash//838"; like a
 * common web server, this one merges repeated slashes before matching);
 * GET /dj/icons/<name>.png gives the icon an icon_link names: a 48x48 PNG, one solid shape;
 * POST /dj/service/GS/media_app_zone with the form app_id=838&device_token=<text> gives
 *   {"status": true} (false without a token or for another app id); each form is kept in tokenPosts.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class PromoRoute implements RailServer.Route {

    private static final String HOST = "service-host.example";
    private static final String BASE = "https://" + HOST;
    private static final String APP_CODE = "838";

    /** one promoted app: name, store id, icon name, icon colour and shape */
    private static final class App {
        final String name, id, icon;
        final Color color;
        final boolean round;

        App(String name, String id, String icon, Color color, boolean round) {
            this.name = name;
            this.id = id;
            this.icon = icon;
            this.color = color;
            this.round = round;
        }
    }

    private static final App[] SPLASH = {
            new App("Station Alarm", "com.example.promo.stationalarm", "alarm", new Color(0xE53935), true),
            new App("Metro Route Map", "com.example.promo.metromap", "metro", new Color(0x1E88E5), false),
            new App("Bus Timetable", "com.example.promo.bustimes", "bus", new Color(0x43A047), true),
            new App("Travel Expenses", "com.example.promo.expenses", "expenses", new Color(0xFB8C00), false),
            new App("City Guide", "com.example.promo.cityguide", "guide", new Color(0x8E24AA), true),
            new App("Weather Today", "com.example.promo.weather", "weather", new Color(0x00ACC1), false),
    };

    private static final App[] EXIT = {
            new App("Flashlight", "com.example.promo.flashlight", "flashlight", new Color(0xFDD835), true),
            new App("Unit Converter", "com.example.promo.units", "units", new Color(0x6D4C41), false),
            new App("Quick Notes", "com.example.promo.notes", "notes", new Color(0x3949AB), true),
            new App("Photo Frames", "com.example.promo.frames", "frames", new Color(0xD81B60), false),
    };

    /** the forms of the token posts received, oldest first */
    public static final List<Map<String, String>> tokenPosts = new CopyOnWriteArrayList<>();

    public PromoRoute(RailData data) {
    }

    @Override
    public boolean answer(HttpExchange exchange, String host, String path) throws IOException {
        if (!HOST.equals(host)) {
            return false;
        }
        path = path.replaceAll("/{2,}", "/");
        if (path.equals("/dj/service/app_link/media_app_zone_splash/" + APP_CODE)) {
            RailServer.send(exchange, 200, "application/json", list(SPLASH));
        } else if (path.equals("/dj/service/app_link/media_app_zone_exit/" + APP_CODE)) {
            RailServer.send(exchange, 200, "application/json", list(EXIT));
        } else if (path.equals("/dj/service/GS/media_app_zone") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = RailServer.form(exchange);
            tokenPosts.add(form);
            String token = form.get("device_token");
            boolean ok = APP_CODE.equals(form.get("app_id")) && token != null && !token.isEmpty();
            RailServer.send(exchange, 200, "application/json", "{\"status\":" + ok + "}");
        } else if (path.startsWith("/dj/icons/") && path.endsWith(".png")) {
            App app = find(path.substring("/dj/icons/".length(), path.length() - ".png".length()));
            if (app == null) {
                return false;
            }
            RailServer.send(exchange, 200, "image/png", icon(app));
        } else {
            return false;
        }
        return true;
    }

    private static String list(App[] apps) {
        StringBuilder json = new StringBuilder("{\"status\":true,")
                .append("\"privacy_link\":\"").append(BASE).append("/dj/privacy.html\",")
                .append("\"ac_link\":\"https://play.google.com/store/apps/developer?id=Media+Mixer\",")
                .append("\"data\":[");
        for (int i = 0; i < apps.length; i++) {
            json.append(i == 0 ? "" : ",")
                    .append("{\"application_name\":\"").append(apps[i].name)
                    .append("\",\"application_link\":\"https://play.google.com/store/apps/details?id=").append(apps[i].id)
                    .append("\",\"icon_link\":\"").append(BASE).append("/dj/icons/").append(apps[i].icon).append(".png\"}");
        }
        return json.append("]}").toString();
    }

    private static App find(String icon) {
        for (App[] apps : new App[][] {SPLASH, EXIT}) {
            for (App app : apps) {
                if (app.icon.equals(icon)) {
                    return app;
                }
            }
        }
        return null;
    }

    private static byte[] icon(App app) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(app.color);
        if (app.round) {
            g.fillOval(2, 2, 44, 44);
        } else {
            g.fillRoundRect(4, 4, 40, 40, 10, 10);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
