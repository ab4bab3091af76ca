/*
 * Checks the rule text from ParseEmail05001020.getRecerJson by parsing it with org.json and
 * testing its structure and regexes. One helper parses the whole string and fails if text follows
 * the object; another descends from the first match through its single table node to the td nodes.
 * The tests check identity fields and td order, run each td's joined regex on a sample line to
 * compare captured groups, and walk the tree to confirm each lastNode equals the last entry of its
 * recNodes.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

public class ParseEmail05001020Test {

	private static JSONObject rule() {
		JSONTokener tokener = new JSONTokener(ParseEmail05001020.getRecerJson());
		JSONObject rule = new JSONObject(tokener);
		// nextClean returns 0 only at end of input, so any non-blank character after the closing
		// brace fails here.
		assertEquals("text after the rule object", 0, tokener.nextClean());
		return rule;
	}

	private static JSONArray tdNodes(JSONObject rule) {
		JSONObject match = rule.getJSONArray("matchs").getJSONObject(0);
		JSONArray tables = match.getJSONArray("recNodes");
		assertEquals(1, tables.length());
		JSONObject table = tables.getJSONObject(0);
		assertEquals("table", table.getString("tagName"));
		return table.getJSONObject("recHtmlMatch").getJSONArray("recNodes");
	}

	@Test
	public void returnsTheCachedRule() {
		// assertSame compares references, so both calls must return the same String instance.
		assertSame(ParseEmail05001020.getRecerJson(), ParseEmail05001020.getRecerJson());
		JSONObject rule = rule();
		assertEquals("05001020", rule.getString("id"));
		assertEquals("travel_issueairticket_", rule.getString("prefix"));
		assertEquals(2, rule.getJSONArray("owners").length());
		assertEquals(1, rule.getJSONArray("matchs").length());
		assertEquals("31041223", rule.getJSONArray("matchs").getJSONObject(0).getString("id"));
		JSONArray tds = tdNodes(rule);
		// The td nodes must keep this order of index values, not sorted order.
		int[] order = { 4, 2, 3 };
		assertEquals(order.length, tds.length());
		for (int i = 0; i < order.length; i++) {
			assertEquals("td", tds.getJSONObject(i).getString("tagName"));
			assertEquals(order[i], tds.getJSONObject(i).getInt("index"));
		}
	}

	@Test
	public void tdRegexesCaptureTheirFields() {
		Map<Integer, String> lines = new HashMap<Integer, String>();
		lines.put(4, "订单编号：E20261212001");
		lines.put(2, "订单总价：￥1,280元");
		lines.put(3, "服务电话 400-933-3333");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("ordernum_arr", "E20261212001");
		expected.put("moneytype", "￥");
		expected.put("money", "1,280");
		expected.put("unit", "元");
		expected.put("hotline_arr", "400-933-3333");
		JSONArray tds = tdNodes(rule());
		int captured = 0;
		for (int i = 0; i < tds.length(); i++) {
			JSONObject td = tds.getJSONObject(i);
			JSONObject node = td.getJSONObject("recHtmlMatch").getJSONArray("recNodes").getJSONObject(0);
			JSONArray regexNodes = node.getJSONArray("regexNodes");
			// The td's own regex is the prefix, and each regexNodes entry's regex is appended in
			// order, so group j+1 is read as entry j's value; for index 2 that gives "￥", "1,280"
			// and "元".
			StringBuilder regex = new StringBuilder(node.getString("regex"));
			for (int j = 0; j < regexNodes.length(); j++)
				regex.append(regexNodes.getJSONObject(j).getString("regex"));
			Matcher m = Pattern.compile(regex.toString()).matcher(lines.get(td.getInt("index")));
			assertTrue(regex.toString(), m.find());
			for (int j = 0; j < regexNodes.length(); j++, captured++) {
				String key = regexNodes.getJSONObject(j).getString("key");
				assertEquals(key, expected.get(key), m.group(j + 1));
			}
		}
		// Five keys are expected, so the tds together must define exactly five regexNodes entries.
		assertEquals(expected.size(), captured);
	}

	@Test
	public void everyLastNodeRepeatsTheLastRecNode() {
		// 5 pairs along recNodes, 6 more inside the lastNode copies.
		assertEquals(11, checkLastNodes(rule()));
	}

	/** Walks the rule and returns how many recNodes/lastNode pairs it compared. */
	private static int checkLastNodes(Object value) {
		// Objects are searched through all their values, lastNode included, so a pair nested
		// inside a lastNode copy is counted again.
		int checked = 0;
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value)
				checked += checkLastNodes(item);
		} else if (value instanceof JSONObject) {
			JSONObject node = (JSONObject) value;
			if (node.has("recNodes")) {
				JSONArray recNodes = node.getJSONArray("recNodes");
				// similar compares structure and values, ignoring key order; a missing lastNode or
				// an empty recNodes array throws instead of failing the assertion.
				assertTrue(node.getJSONObject("lastNode").similar(recNodes.getJSONObject(recNodes.length() - 1)));
				checked++;
			}
			for (String key : node.keySet())
				checked += checkLastNodes(node.get(key));
		}
		return checked;
	}
}
