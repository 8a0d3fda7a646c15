// Seed catalogue of the replacement backend (see ShopServer), read from stubs/server/seed.json relative to the working
// directory (or -Dshop.seed=<path>): communities, shops with coverage/hours/ship settings, categories (one with a seckill
// window), products, banners, hot keywords, cancel reasons, notices, articles and the version record. Read-only, except
// product stock, which ShopServer changes under its lock. Relative URLs ("/img/...") are resolved by ShopServer.abs().
package server;

import com.google.gson.Gson;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

final class Seed {
    static final class Community { long id; String name, address; double longitude, latitude; }
    static final class Shop {
        long id, communityId; String name, image, address, mobile, openFrom, openTo, closed, notice;
        double longitude, latitude, score; List<Long> coverage; BigDecimal shipStart, shipCharge, shipFree;
    }
    static final class Window { int fromMinutes, toMinutes; transient long from, to; }
    static final class Category { long id; String name, image; Window seckill; }
    static final class Product {
        long id, shopId, categoryId; String name, title, specification, image, label; BigDecimal price, marketPrice; int stock;
    }
    static final class Banner { long id; String title, image, content; }
    static final class Reason { String code, cnLabel, select; }
    static final class Article { long id; String title, content; int daysAgo; }
    static final class Version { String version, forceUpgrade, content; }

    List<Community> communities; List<Shop> shops; List<Category> categories; List<Product> products; List<Banner> banners;
    List<String> hotKeywords; List<Reason> cancelReasons; List<Article> notices; Map<String, Article> articles; Version version;
    transient long loadedAt;

    static Seed load(String path) throws IOException {
        Seed s = new Gson().fromJson(Files.readString(Path.of(path), StandardCharsets.UTF_8), Seed.class);
        // Seckill times and article dates count from this moment, so they shift with every restart
        // instead of staying fixed.
        s.loadedAt = System.currentTimeMillis();
        for (Category c : s.categories)
            if (c.seckill != null) {   // the window is relative to now, so the seckill is running after a start
                c.seckill.from = s.loadedAt + c.seckill.fromMinutes * 60_000L;
                c.seckill.to = s.loadedAt + c.seckill.toMinutes * 60_000L;
            }
        return s;
    }

    Community community(long id) { return communities.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Shop shop(long id) { return shops.stream().filter(s -> s.id == id).findFirst().orElse(null); }
    Category category(long id) { return categories.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Product product(long id) { return products.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    Banner banner(long id) { return banners.stream().filter(b -> b.id == id).findFirst().orElse(null); }
    Window seckillOf(Product p) { Category c = category(p.categoryId); return c == null ? null : c.seckill; }
}
