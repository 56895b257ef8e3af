// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the home-automation server (not the real server): the design
 * templates (the dashboard tabs) and their module grids, the module types and sizes, the media
 * tabs' modules, and the users' profiles, whose up_templateinfo lists the template ids shown.
 */
public class DesignArea extends Area {
    public final List<Row> templates = new ArrayList<Row>();
    public final List<Row> items = new ArrayList<Row>();
    public final List<Row> profiles = new ArrayList<Row>();
    final List<Row> moduleTypes = new ArrayList<Row>();
    final List<Row> dimensions = new ArrayList<Row>();

    static final String[] TYPE_NAMES = {"Device", "Scene", "Zone", "View", "Phone", "Weather", "News", "Stock", "Media",
            "City time", "Text", "Camera", "Shortcut", "IR remote"};

    DesignArea(HawesStubServer server) {
        super(server);
    }

    @Override
    protected void seed() {
        template(3, "Home");
        // a media template's extra is the engine its master volume drives (the amplifier)
        template(7, "Media").put("mhdt_extra", 4);
        template(12, "Security");
        for (int i = 0; i < TYPE_NAMES.length; i++)
            moduleTypes.add(new Row("moduletype2").put("module_type_id", i + 1).put("module_type_name", TYPE_NAMES[i]));
        // The sizes each module type (a device module's by its category) takes, as MainDemoActivity's
        // table lists them: id, module type, category, W, H. Shortcuts (13) and IR remotes (14), which
        // that table has no rows for, take 1 X 1 and 2 X 2.
        int[][] sizes = {{1, 1, 1, 1, 1}, {2, 1, 1, 2, 2}, {3, 1, 2, 1, 1}, {4, 1, 2, 2, 2}, {5, 3, 0, 1, 1}, {6, 3, 0, 2, 2}, {7, 3, 0, 3, 3},
                {8, 2, 0, 1, 1}, {9, 4, 0, 1, 1}, {10, 1, 7, 3, 1}, {11, 1, 6, 3, 1}, {13, 1, 6, 2, 1}, {14, 1, 5, 1, 1}, {15, 1, 5, 2, 2},
                {16, 1, 3, 1, 1}, {17, 1, 3, 2, 2}, {18, 5, 0, 1, 1}, {19, 6, 0, 5, 1}, {20, 7, 0, 5, 1}, {21, 7, 0, 5, 2}, {22, 1, 6, 1, 1},
                {23, 1, 14, 3, 1}, {24, 1, 14, 2, 1}, {25, 1, 14, 1, 1}, {26, 6, 0, 4, 1}, {27, 1, 4, 1, 1}, {28, 1, 7, 2, 1}, {29, 1, 7, 1, 2},
                {30, 8, 0, 1, 1}, {31, 6, 0, 3, 1}, {32, 6, 0, 2, 1}, {33, 9, 0, 3, 1}, {34, 10, 0, 1, 1}, {35, 11, 0, 5, 1}, {36, 12, 0, 1, 1},
                {37, 12, 0, 2, 2}, {38, 1, 9, 3, 2}, {39, 1, 9, 2, 3}, {40, 1, 15, 1, 1}, {41, 1, 16, 1, 1}, {42, 1, 17, 1, 1}, {43, 1, 18, 1, 1},
                {44, 1, 19, 1, 1}, {45, 1, 20, 1, 1}, {46, 1, 21, 1, 1}, {47, 1, 22, 1, 1}, {48, 1, 23, 1, 1}, {49, 1, 24, 1, 1}, {50, 1, 8, 1, 1},
                {51, 1, 10, 3, 2}, {52, 1, 10, 2, 3}, {53, 1, 27, 3, 2},
                {54, 13, 0, 1, 1}, {55, 13, 0, 2, 2}, {56, 14, 0, 1, 1}, {57, 14, 0, 2, 2}};
        for (int[] size : sizes)
            dimensions.add(new Row("moduledimensions").put("dctmm_id", size[0]).put("module_type_id", size[1])
                    .put("module_category_id", size[2]).put("dctmm_W", size[3]).put("dctmm_H", size[4]));
        item(3, 1, 1, "Living room light", "", 0, 0, 1, 1);
        item(3, 1, 3, "Kitchen RGB light", "", 1, 0, 1, 1);
        item(3, 1, 6, "Hall temperature", "", 2, 0, 1, 1);
        item(3, 2, 1, "Good morning", "", 0, 1, 1, 1);
        item(3, 3, 1, "Living room", "", 1, 1, 1, 1);
        item(3, 6, 0, "Athens", "Athens", 2, 1, 2, 1);
        item(3, 7, 1, "Home news", server.baseUri() + "/api/newsFeed?nf_id=1", 0, 2, 2, 1);
        item(3, 8, 0, "Dow Jones", "INDEXDJX:.DJI", 2, 2, 1, 1);
        item(3, 11, 0, "Welcome", "Welcome home", 3, 2, 1, 1);
        item(3, 1, 2, "Dining dimmer", "", 0, 3, 2, 1);
        item(3, 13, 0, "Facebook", "", 2, 3, 1, 1).put("module_info_action", "FB");
        item(3, 5, 0, "Plumber", "Plumber|555-0101", 3, 0, 1, 1);
        item(3, 10, 0, "London", "Europe/London", 4, 0, 1, 1);
        item(7, 9, 1, "Living Room Kodi", "Living Room Kodi|127.0.0.1|" + server.engine.port() + "|1|1", 0, 0, 2, 2).put("module_info_action", "1|4/1/2|1~2|2|Movie night");
        item(7, 14, 3, "TV remote", "", 2, 0, 1, 2);
        item(7, 9, 2, "Kitchen Sonos", "Kitchen Sonos|127.0.0.1|1400|2|2", 0, 2, 2, 1).put("module_info_action", "1|4/1/2|2");
        item(12, 12, 1, "Front camera", "", 0, 0, 2, 2);
        item(12, 1, 4, "Front door", "", 2, 0, 1, 1);
        item(12, 1, 7, "Hall motion", "", 2, 1, 1, 1);
        item(12, 4, 1, "Security", "", 0, 2, 1, 1);
        profile(1, "Everything", "3-7-12", true);
        profile(1, "Media", "7", false);
        profile(2, "Family", "3-7", true);
        profile(3, "Guest", "3", true);
    }

    Row template(int id, String name) {
        Row template = new Row("moduletype").put("mhdt_id", id).put("mhdt_name", name).put("mhdt_image_path", "").put("mhdt_extra", 0);
        templates.add(template);
        return template;
    }

    Row item(int templateId, int typeId, int infoId, String name, String extra, int x, int y, int w, int h) {
        Row item = new Row("moduledisplay").put("mhd_id", nextId(items, "mhd_id")).put("mhdt_id", templateId)
                .put("mhd_X", x).put("mhd_Y", y).put("mhd_W", w).put("mhd_H", h).put("module_type_id", typeId)
                .put("module_info_id", infoId).put("module_info_name", name).put("module_info_extra", extra)
                .put("module_info_action", "").put("user_id", 0);
        items.add(item);
        return item;
    }

    Row profile(int userId, String name, String templateIds, boolean isDefault) {
        Row profile = new Row("userprofiledata").put("up_id", nextId(profiles, "up_id")).put("user_id", userId).put("up_name", name)
                .put("up_templateinfo", templateIds).put("up_default", isDefault);
        profiles.add(profile);
        return profile;
    }

    void copyProfiles(int fromUser, int toUser) {
        for (Row profile : where(profiles, "user_id", fromUser))
            profile(toUser, profile.get("up_name"), profile.get("up_templateinfo"), profile.is("up_default", 1));
    }

    /**
     * An item as it is sent: with its template's name, picture and kind.
     */
    Row out(Row item) {
        Row template = find(templates, "mhdt_id", item.get("mhdt_id"));
        return item.copy().put("mhdt_name", template == null ? "" : template.get("mhdt_name"))
                .put("mhdt_image_path", template == null ? "" : template.get("mhdt_image_path")).put("mhdt_action", "")
                .put("mhdt_extra", template == null ? 0 : template.getInt("mhdt_extra"));
    }

    List<Row> grid(int templateId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row item : where(items, "mhdt_id", templateId))
            rows.add(out(item));
        return rows;
    }

    List<Row> templatesFor(Row user) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row template : templates)
            if (server.session.mayUseTemplate(user, template.getInt("mhdt_id")))
                rows.add(template.copy().put("childcount", where(items, "mhdt_id", template.get("mhdt_id")).size()));
        return rows;
    }

    List<Row> mediaItems() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row item : items)
            if (item.getInt("module_type_id") == 9 || item.getInt("module_type_id") == 14)
                rows.add(out(item));
        return rows;
    }

    Row profileNamed(Call call) {
        for (Row profile : where(profiles, "user_id", call.userId()))
            if (profile.get("up_name").equalsIgnoreCase(call.get("up_name")))
                return profile;
        return null;
    }

    Reply saveTemplate(Row template, Call call) {
        if (call.has("mhdt_name") && !call.get("mhdt_name").trim().isEmpty())
            template.put("mhdt_name", call.get("mhdt_name").trim());
        if (call.flag("imagedeleted"))
            template.put("mhdt_image_path", "");
        if (call.upload != null)
            template.put("mhdt_image_path", server.keepImage(call.upload));
        // "default" is the number (1..20) of the bundled picture chosen instead of an upload; the
        // app shows an image path that is a number as that picture.
        if (call.getInt("default") > 0)
            template.put("mhdt_image_path", call.get("default"));
        return list(templatesFor(call.user));
    }

    Reply place(Call call, Row item) {
        for (String key : new String[]{"mhd_X", "mhd_Y", "mhd_W", "mhd_H", "module_type_id", "module_info_id", "module_info_name", "module_info_extra", "module_info_action"})
            if (call.has(key))
                item.put(key, call.get(key));
        return list(grid(item.getInt("mhdt_id")));
    }

    @Override
    protected Reply handle(String action, Call call) {
        if (action.equals("designTemplates"))
            return list(templatesFor(call.user));
        if (action.equals("design"))
            return list(grid(call.getInt("mhdt_id")));
        if (action.equals("allTemplatesDesign")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row item : items)
                rows.add(out(item));
            return list(rows);
        }
        if (action.equals("saveDesignTemplate"))
            return saveTemplate(template(nextId(templates, "mhdt_id"), call.get("mhdt_name").trim()), call);
        if (action.equals("updateDesignTemplate")) {
            Row template = find(templates, "mhdt_id", call.getInt("mhdt_id"));
            return template == null ? error("ERR_NOT_FOUND", "No such template") : saveTemplate(template, call);
        }
        if (action.equals("removeTemplate")) {
            int templateId = call.getInt("mhdt_id");
            if (find(templates, "mhdt_id", templateId) == null)
                return error("ERR_NOT_FOUND", "No such template");
            removeWhere(templates, "mhdt_id", templateId);
            removeWhere(items, "mhdt_id", templateId);
            for (Row profile : profiles) {
                String kept = "";
                for (int id : ids(profile.get("up_templateinfo")))
                    if (id != templateId)
                        kept += (kept.isEmpty() ? "" : "-") + id;
                profile.put("up_templateinfo", kept);
            }
            return list(templatesFor(call.user));
        }
        if (action.equals("removeItem")) {
            removeWhere(items, "mhd_id", call.getInt("mhd_id"));
            return list(grid(call.getInt("mhdt_id")));
        }
        if (action.equals("saveItem")) {
            Row item = find(items, "mhd_id", call.getInt("mhd_id"));
            if (item == null) {
                if (find(templates, "mhdt_id", call.getInt("mhdt_id")) == null)
                    return error("ERR_NOT_FOUND", "No such template");
                item = item(call.getInt("mhdt_id"), call.getInt("module_type_id"), call.getInt("module_info_id"), "", "", 0, 0, 1, 1);
            }
            return place(call, item);
        }
        if (action.equals("renameItem")) {
            // The app names the module's info (a device, a scene...) by its type and id: every
            // tile of it takes the new name; an empty name gives the info's own name back.
            List<Row> named = new ArrayList<Row>();
            for (Row item : where(items, "module_type_id", call.getInt("module_type_id")))
                if (item.getInt("module_info_id") == call.getInt("module_info_id"))
                    named.add(item.put("module_info_name", call.get("module_info_name")));
            return named.isEmpty() ? error("ERR_NOT_FOUND", "No such item") : list(grid(named.get(0).getInt("mhdt_id")));
        }
        if (action.equals("moveItem") || action.equals("moveAndResizeItem") || action.equals("sendNotifToUsers")) {
            Row item = find(items, "mhd_id", call.getInt("mhd_id"));
            return item == null ? error("ERR_NOT_FOUND", "No such item") : place(call, item);
        }
        if (action.equals("moduleDimensions")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row size : where(dimensions, "module_type_id", call.getInt("module_type_id")))
                if (size.getInt("module_category_id") == 0 || size.getInt("module_category_id") == call.getInt("module_category_id"))
                    rows.add(size);
            return list(rows);
        }
        // the products a module can show: the media engines (the IR remote module picks a type 4 one)
        if (action.equals("getProducts"))
            return list(server.media.engines);
        if (action.equals("mediaTemplateItems") || action.equals("defaultSettings"))
            return list(mediaItems());

        if (action.equals("userProfiles"))
            return list(where(profiles, "user_id", call.userId()));
        if (action.equals("defaultProfile")) {
            List<Row> own = where(profiles, "user_id", call.userId());
            Row chosen = find(own, "up_default", 1);
            return one(chosen != null ? chosen : own.isEmpty() ? null : own.get(0));
        }
        if (action.equals("selectProfile")) {
            Row chosen = profileNamed(call);
            if (chosen == null)
                return error("ERR_NOT_FOUND", "No such profile");
            for (Row profile : where(profiles, "user_id", call.userId()))
                profile.put("up_default", profile == chosen);
            return list(where(profiles, "user_id", call.userId()));
        }
        if (action.equals("removeProfile")) {
            Row chosen = profileNamed(call);
            if (chosen != null)
                profiles.remove(chosen);
            return list(where(profiles, "user_id", call.userId()));
        }
        if (action.equals("saveUserProfile")) {
            if (profileNamed(call) != null)
                return error("ERR_PROFILE_EXISTS", "A profile named " + call.get("up_name") + " exists");
            profile(call.userId(), call.get("up_name"), call.get("up_templateinfo"), where(profiles, "user_id", call.userId()).isEmpty());
            return list(where(profiles, "user_id", call.userId()));
        }
        if (action.equals("customUrl") || action.equals("saveProfileTemplates")) {
            Row profile = find(profiles, "up_id", call.getInt("up_id"));
            if (profile == null)
                return error("ERR_NOT_FOUND", "No such profile");
            if (call.has("up_name"))
                profile.put("up_name", call.get("up_name"));
            if (call.has("up_templateinfo"))
                profile.put("up_templateinfo", call.get("up_templateinfo"));
            return list(where(profiles, "user_id", call.userId()));
        }
        return null;
    }
}
