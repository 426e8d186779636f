/*
 * Exercises the Odoo RPC client against the OdooServer that TestServer.start runs. Before each
 * test a server starts and the client signs in as demo/demo on database Demo, checking the user
 * id, company, server version and language it reads back; after each test the server is stopped.
 * The tests then cover refused sign-ins, filtered and paged search_read,
 * create/write/name_search/unlink, and the two ways errors come back.
 */
package be.branovex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import be.alvato.TestServer;
import be.branovex.core.support.OUser;
import standin.OdooServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The RPC client against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OdooRpcTest {
    private OdooServer server;
    private Odoo odoo;

    @Before
    public void signIn() throws Exception {
        server = TestServer.start();
        odoo = new Odoo(TestServer.url(server));
        OUser user = odoo.authenticate("demo", "demo", "Demo");
        assertNotNull(user);
        assertEquals(Integer.valueOf(2), user.getUserId());
        assertEquals(1, user.getCompanyId());
        assertEquals(12, odoo.getOdooVersion().getVersionNumber());
        assertEquals("en_US", odoo.getmUserContext().getString("lang"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void wrongPasswordOrDatabaseIsRefused() throws Exception {
        // A wrong password or an unknown database gives null from authenticate rather than an
        // exception.
        assertNull(new Odoo(TestServer.url(server)).authenticate("demo", "wrong", "Demo"));
        assertNull(new Odoo(TestServer.url(server)).authenticate("demo", "demo", "Other"));
    }

    @Test
    public void searchReadFiltersPagesAndSorts() throws Exception {
        // In prefix notation "|" joins the next two terms with OR: name ilike "a", or id equals 3.
        JSONObject domain = new JSONObject().put("domain", new JSONArray("[\"|\", [\"name\", \"ilike\", \"a\"], [\"id\", \"=\", 3]]"));
        JSONObject fields = new JSONObject().put("fields", new JSONArray().put("name"));
        // Offset and limit are both 1 and the order is name descending, so records holds only the
        // second match, while length still counts all 3 matches.
        JSONObject page = odoo.search_read("res.partner", fields, domain, 1, 1, "name", "DESC");
        assertEquals(3, page.getInt("length"));
        JSONArray records = page.getJSONArray("records");
        assertEquals(1, records.length());
        assertEquals("Azure Interior", records.getJSONObject(0).getString("name"));
        // a many2one reads as [id, name], through a dotted path too
        ODomain byCompany = new ODomain();
        // The dotted path follows company_id to currency_id to name, so the filter reaches across
        // two related models.
        byCompany.add("company_id.currency_id.name", "=", "EUR");
        JSONObject user = odoo.search_read("res.users", null, byCompany.get()).getJSONArray("records").getJSONObject(0);
        assertEquals("Alvato SA", user.getJSONArray("company_id").getString(1));
    }

    @Test
    public void createWriteNameSearchUnlink() throws Exception {
        int id = odoo.createNew("res.partner", new JSONObject().put("name", "Deco Addict")).getInt("result");
        odoo.updateValues("res.partner", new JSONObject().put("name", "Deco Addict SA"), id);
        // name_search matches "addict" without regard to case and answers [id, name] pairs.
        JSONArray found = odoo.call_kw("res.partner", "name_search", new JSONArray().put("addict")).getJSONArray("result");
        assertEquals(1, found.length());
        assertEquals(id, found.getJSONArray(0).getInt(0));
        assertEquals("Deco Addict SA", found.getJSONArray(0).getString(1));
        odoo.unlink("res.partner", id);
        // search_count with the domain [["id", "=", id]] must give 0 once unlink has removed the
        // record.
        assertEquals(0, odoo.call_kw("res.partner", "search_count", new JSONArray().put(new JSONArray()
                .put(new JSONArray().put("id").put("=").put(id)))).getInt("result"));
    }

    @Test
    public void unknownMethodOrModelAnswersAnError() throws Exception {
        // call_kw reports a server error in an "error" key of its answer rather than by throwing.
        assertTrue(odoo.call_kw("res.partner", "no_such_method", new JSONArray()).has("error"));
        assertTrue(odoo.call_kw("no.such.model", "search", new JSONArray()).has("error"));
        try {
            // search_read, by contrast, throws IOException on a server error, and its message must
            // not be empty.
            odoo.search_read("no.such.model", null, null, 0, 0, null, null);
            fail();
        } catch (IOException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
