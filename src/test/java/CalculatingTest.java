import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class CalculatingTest {
	
	static final String FAIL = "{\n    \"state\": \"fail\"\n}";
	
	/**
	 * One CSV row with the same speed and flow in every hour.
	 */
	static String row(String name, String start, String end, int lanes, String speed, String flow) {
		StringBuilder sb = new StringBuilder("20260101," + name + "," + start + "," + end + ",1.5," + lanes);
		for(int i=0; i<24; i++) {
			sb.append(",").append(speed);
		}
		for(int i=0; i<24; i++) {
			sb.append(",").append(flow);
		}
		return sb.toString();
	}
	
	/**
	 * Runs the program on a file holding these lines, or on a missing file when lines is null.
	 */
	static String run(String... lines) throws Exception {
		Path file = Files.createTempFile("roads", ".csv");
		if(lines == null) {
			Files.delete(file);
		} else {
			Files.write(file, String.join("\n", lines).getBytes("UTF-8"));
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			System.setProperty("userData", file.toString());
			Calculating.main(new String[0]);
		} finally {
			System.setOut(out);
			Files.deleteIfExists(file);
		}
		return buf.toString("UTF-8").replace("\r\n", "\n");
	}
	
	static JSONArray data(String output) throws Exception {
		JSONObject result = (JSONObject) new JSONParser().parse(output);
		assertEquals("success", result.get("state"));
		return (JSONArray) result.get("data");
	}
	
	static JSONObject road(JSONArray data, String start) {
		for(Object o : data) {
			if(((JSONObject) o).get("road_start").equals(start)) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError("no road from " + start);
	}
	
	/**
	 * Layer 0, the given hour and scenario.
	 */
	static JSONObject cell(JSONObject road, int hour, int scenario) {
		JSONArray layer = (JSONArray) ((JSONArray) road.get("road_flag")).get(0);
		return (JSONObject) ((JSONArray) layer.get(hour)).get(scenario);
	}
	
	@Test
	public void averagesAPairAndModelsItsScenarios() throws Exception {
		JSONArray data = data(run(
				row("R1", "A", "B", 2, "10", "3000"),
				row("R1", "A", "B", 2, "10", "5000"),
				row("R2", "C", "D", 1, "60", "1200")));
		
		// The two A to B rows give one entry.
		assertEquals(2, data.size());
		JSONObject pair = road(data, "A");
		assertEquals("R1", pair.get("road_name"));
		assertEquals("B", pair.get("road_end"));
		assertEquals(2L, ((JSONArray) pair.get("road_cnt")).get(0));
		// (300 + 500) / 2 = 400, at or above 100, so Greenberg: 80 ln(500 / 400).
		JSONObject hour = cell(pair, 7, 0);
		assertEquals(400.0, (Double) hour.get("density"), 1e-9);
		double velocity = 80 * Math.log(500.0 / 400.0);
		assertEquals(velocity, (Double) hour.get("velocity"), 1e-9);
		assertEquals((40 - velocity) * 2.5, (Double) hour.get("complexity"), 1e-9);
		// Two more lanes spread it to 200, the fastest of the five.
		assertEquals(200.0, (Double) cell(pair, 7, 2).get("density"), 1e-9);
		assertEquals(2L, ((JSONArray) pair.get("opt_table")).get(7));
		// One lane fewer doubles it.
		assertEquals(800.0, (Double) cell(pair, 7, 3).get("density"), 1e-9);
		
		JSONObject single = road(data, "C");
		assertEquals(20.0, (Double) cell(single, 7, 0).get("density"), 1e-9);
		// A single lane cannot lose two, so two more lanes stay the best.
		assertEquals(2L, ((JSONArray) single.get("opt_table")).get(7));
		// Its speed there is minus infinity, and so is not a score.
		assertNull(cell(single, 7, 4).get("complexity"));
	}
	
	@Test
	public void badFilesPrintTheFailState() throws Exception {
		String good = row("R1", "A", "B", 2, "10", "3000");
		
		// Nothing follows the fail state, not even the rows read before a bad one.
		assertEquals(FAIL + "\n", run((String[]) null));
		
		String wrongColumns = good.substring(0, good.lastIndexOf(','));
		assertEquals(FAIL + "\n", run(good, wrongColumns));
		
		assertEquals(FAIL + "\n", run(good, row("R1", "A", "B", 2, "ten", "3000")));
	}
	
	@Test
	public void switchesModelAtDensity100() throws Exception {
		JSONArray data = data(run(
				row("R1", "A", "B", 2, "10", "1000"),
				row("R2", "C", "D", 2, "10", "990")));
		
		assertEquals(80 * Math.log(5), (Double) cell(road(data, "A"), 0, 0).get("velocity"), 1e-9);
		assertEquals(150 * Math.exp(-0.99), (Double) cell(road(data, "C"), 0, 0).get("velocity"), 1e-9);
	}
	
}
