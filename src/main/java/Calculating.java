/*
 * Reads hourly traffic rows from a CSV file, models each road segment's speed under five
 * lane-count scenarios and prints the result as JSON on standard output. The constructor runs
 * every stage in a fixed order. loadCSV fills raw_data, cal_All turns each row into hourly
 * density, velocity and complexity in cal_data, transform_avg averages rows that share a start and
 * end into all_data, and transform_density evaluates each scenario per hour. All four maps are
 * keyed by road_start, and each stage reads the map the previous stage filled, so the stages
 * cannot be reordered.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Calculating {
	
	/**
	 * Density at or above this value switches transform_density from Underwood to Greenberg. At
	 * exactly 100, Greenberg gives 80 * ln 5, about 128.8, while just below 100 Underwood gives
	 * about 150 / e, about 55.2, so velocity jumps across this threshold.
	 */
	static final int densFlag = 100;
	/**
	 * Jam density inside Greenberg's logarithm; densities above 500 make ln(500 / density)
	 * negative and so yield a negative velocity.
	 */
	static final double K_JAM = 500.0;
	/**
	 * Divisor of density in the Underwood exponent.
	 */
	static final double KM = 100.0;
	/**
	 * Factor applied to the Greenberg logarithm.
	 */
	static final double UM = 80.0;
	/**
	 * Velocity Underwood returns at zero density.
	 */
	static final double UF = 150.0;
	
	/**
	 * Parsed rows grouped by road_start; a start/end pair may have several rows.
	 */
	HashMap<String, List<Road_data>> raw_data = new HashMap<>();
	/**
	 * One Cal_data per raw row, under the same key.
	 */
	HashMap<String, List<Cal_data>> cal_data = new HashMap<>();
	/**
	 * One averaged All_data per distinct start/end pair, keyed by start.
	 */
	HashMap<String, List<All_data>> all_data = new HashMap<>();
	HashMap<String, List<Result_data>> result_data = new HashMap<>();
	
	/**
	 * Set to "GB" or "UW" by whichever model function ran last.
	 */
	String model="";
	
	/**
	 * Constructing the object performs the whole run and prints its output.
	 */
	public static void main(String[] args) {
		new Calculating();
	}
	
	public Calculating() {
		
		// The path comes from the userData system property, with a built-in fallback. On false,
		// loadCSV has already printed the fail object, so the constructor just stops.
		if(!loadCSV(System.getProperty("userData", "/Users/user/Workspace/hakerton/backend/uploads/userData"))) {
			return;
		}
		
		Result_data result = null;
		
		for(String key : raw_data.keySet()) {
			for(int i=0; i<raw_data.get(key).size(); i++) {
				// key equals the row's own road_start, which cal_All uses as the cal_data key;
				// transform_avg relies on this to find the row again.
				cal_All(raw_data.get(key).get(i), key);
			}
		}
		
		// Only the first row of a start/end pair produces an All_data entry; transform_avg skips the
		// others.
		for(String key : cal_data.keySet()) {
			for(int i=0; i<cal_data.get(key).size(); i++) {
				// Each Cal_data sits in cal_data under its own road_start with its own road_end,
				// so averaging always finds at least one matching row and its counts never reach
				// zero.
				transform_avg(cal_data.get(key).get(i), cal_data.get(key).get(i).road_start, cal_data.get(key).get(i).road_end, cal_data.get(key).get(i).road_name);
			}
		}
		
		
		
		for(String key : all_data.keySet()) {
			for(int i=0; i<all_data.get(key).size(); i++) {
				// A fresh Result_data per segment; its constructor supplies the zeroed [2][24][5]
				// grid that this loop fills.
				result = new Result_data();
				result.setRoad_name(all_data.get(key).get(i).road_name);
				result.setRoad_start(all_data.get(key).get(i).road_start);
				result.setRoad_end(all_data.get(key).get(i).road_end);
				// Only the current lane count is recorded; road_cnt[1] keeps the 0 the constructor
				// gives it.
				result.road_cnt[0] = all_data.get(key).get(i).road_cnt;
				for(int j=0; j < 24; j++) {
					// Each call returns a separate Result_data with only cell [0][j][scenario]
					// filled. Scenario 0 keeps the lanes, 1 and 2 add lanes, and 3 and 4 remove
					// them. Each call also writes the class constants into this All_data.
					Result_data kept = transform_density(all_data.get(key).get(i), j, 0);
					Result_data one_more = transform_density(all_data.get(key).get(i), j, 1);
					Result_data two_more = transform_density(all_data.get(key).get(i), j, 2);
					Result_data one_fewer = transform_density(all_data.get(key).get(i), j, 3);
					Result_data two_fewer = transform_density(all_data.get(key).get(i), j, 4);
					
					result.road_flag[0][j][0] = kept.road_flag[0][j][0];
					result.road_flag[0][j][1] = one_more.road_flag[0][j][1];
					result.road_flag[0][j][2] = two_more.road_flag[0][j][2];
					result.road_flag[0][j][3] = one_fewer.road_flag[0][j][3];
					result.road_flag[0][j][4] = two_fewer.road_flag[0][j][4];
					
					// Row 1 of every road_flag grid is left at its zero default, so each sum
					// equals the row 0 velocity.
					double st_velocity = kept.road_flag[0][j][0].velocity + kept.road_flag[1][j][0].velocity;
					double max_velocity = st_velocity;
					int stand_line = 0;
					
					double tmp_vel = one_more.road_flag[0][j][1].velocity + one_more.road_flag[1][j][1].velocity;
					// Strict comparison keeps the earliest scenario on a tie, and a NaN sum is
					// never chosen. Example: with 2 lanes and density 120, kept gives 80 * ln(500
					// / 120) ≈ 114.2, one more lane gives ≈ 67.4 and two more give ≈ 82.3, so kept
					// stays chosen.
					if(max_velocity < tmp_vel) {
						max_velocity = tmp_vel;
						stand_line = 1;
					}
					tmp_vel = two_more.road_flag[0][j][2].velocity + two_more.road_flag[1][j][2].velocity;
					if(max_velocity < tmp_vel) {
						max_velocity = tmp_vel;
						stand_line = 2;
					}
					tmp_vel = one_fewer.road_flag[0][j][3].velocity + one_fewer.road_flag[1][j][3].velocity;
					if(max_velocity < tmp_vel) {
						max_velocity = tmp_vel;
						stand_line = 3;
					}
					tmp_vel = two_fewer.road_flag[0][j][4].velocity + two_fewer.road_flag[1][j][4].velocity;
					if(max_velocity < tmp_vel) {
						max_velocity = tmp_vel;
						stand_line = 4;
					}
					
					// Scenario index 0-4 with the highest modelled velocity for hour j.
					result.opt_table[j] = stand_line;
				}
				
				if(result_data.containsKey(result.road_start)) {
					result_data.get(result.road_start).add(result);
				} else {
					List<Result_data> inner = new ArrayList<>();
					inner.add(result);
					result_data.put(result.road_start, inner);
				}
				 
			}
		}
		
		// Order follows HashMap iteration over road_start keys, so output order is not fixed.
		ArrayList<Result_data> arr = new ArrayList<>();
		
		for(String key : result_data.keySet()) {
			for(Result_data r : result_data.get(key)) {
				arr.add(r);
			}
		}
		
		makeJSON(arr);
		
	}
	
	/* cal complexity */
	public void cal_All(Road_data cur_data, String start) {
		// Callers pass the row's own road_start as start, so the new Cal_data lands under the same
		// key as its source row.
		Cal_data cur_cal = new Cal_data();

		for(int i=0; i<24; i++) {
			cur_cal.density[i] = cal_density(cur_data, i);
		}
		for(int i=0; i<24; i++) {
			cur_cal.velocity[i] = cur_data.speed[i];
		}
		cur_cal.road_cnt = cur_data.road_cnt;
		cur_cal.road_start = cur_data.road_start;
		cur_cal.road_name = cur_data.road_name;
		cur_cal.road_end = cur_data.road_end;
		// transform_density overwrites the copied um with UM before any model reads it.
		cur_cal.um = 60.0;
		
		/* calculate default */
		for(int i=0; i<24; i++) {
			// Example: velocity 30 gives (40 - 30) * 5 / 2 = 25, velocity 0 gives 100, and 40 or
			// above gives 0.
			cur_cal.complexity[i] = cal_complexity(cur_cal.velocity[i]);
			if(cur_cal.complexity[i] < 0.0) {
				cur_cal.complexity[i] = 0.0;
			}
		}
		
		if(cal_data.containsKey(start)) {
			cal_data.get(start).add(cur_cal);
		} else {
			List<Cal_data> inner = new ArrayList<>();
			inner.add(cur_cal);
			cal_data.put(start, inner);
		}
	}
	
	private double cal_density(Road_data cur_data, int idx) {
		// Example: flow 1200 at speed 40 gives 30.0. Speed 0 gives infinity, or NaN when flow is
		// also 0.
		return cur_data.flow[idx] / cur_data.speed[idx];
	}
	
	private double cal_Greenberg(double density, double k_jam, double um) {
		model = "GB";
		// Velocity falls as density rises and reaches 0 at density k_jam. transform_density calls
		// this only for densities of at least densFlag, so the argument of the log stays finite
		// there.
		return um * Math.log(k_jam / density); 
	}
	
	private double cal_Underwood(double uf, double km, double density) {
		model = "UW";
		// Computes uf * e^(-density / km); with the class constants, density 50 gives 150 * e^-0.5
		// ≈ 91.0.
		return uf * Math.pow(Math.E, -1 * (density / km));
	}
	
	/**
	 * Score is 0 at 40 and above and rises by 2.5 per unit below 40, so 10 gives 75. NaN fails
	 * both tests and scores 0.
	 */
	private double cal_complexity(double velocity) {
		if(velocity < 0) {
			// Negative speeds are truncated toward zero and the score rounded down: -3.7 gives diff 3
			// and (43 * 5) / 2 = 107, minus infinity gives infinity.
			double diff = Math.ceil(velocity) * -1;
			return Math.floor(((40 + diff) * 5) / 2);
		} else if(velocity <= 40.0) {
			return ((40.0 - velocity)*5) / 2.0;
		} else {
			return 0.0;
		}
	}
	
	/**
	 * Sums density and velocity over each cal_data row with this start and end, then divides by
	 * the count to add one All_data for the pair. The opening loop makes any later call for the
	 * same pair return without changes.
	 */
	private void transform_avg(Cal_data cur_cal, String start, String end, String name) {
		for(All_data done : all_data.getOrDefault(start, new ArrayList<>())) {
			if(done.road_end.equals(end)) {
				return;
			}
		}
		int cnt[] = new int[24];
		Arrays.fill(cnt, 0);
		All_data tmpall = new All_data();
		tmpall.road_end = end;
		tmpall.road_start = start;
		tmpall.road_name = name;
		tmpall.road_cnt = cur_cal.road_cnt;
		tmpall.um = cur_cal.um;
		
		// transform_density replaces this km with KM before any model reads it.
		tmpall.km = cur_cal.k_jam /2.0;
		
		for(int i=0; i<cal_data.get(start).size(); i++) {
			if(cal_data.get(start).get(i).road_end.equals(end)) {
				for(int j=0; j<24; j++) {
					tmpall.density[j] += cal_data.get(start).get(i).density[j];
					cnt[j]++;
					tmpall.velocity[j] += cal_data.get(start).get(i).velocity[j];
				}
			}
		}
		
		for(int i=0; i<24; i++) {
			// Example: two rows for the pair with speeds 30 and 50 at one hour give an average
			// velocity of 40 and a complexity of 0.
			tmpall.density[i] = tmpall.density[i] / cnt[i];
			tmpall.velocity[i] = tmpall.velocity[i] / cnt[i];
		}
		
		/* calculate default */
		for(int i=0; i<24; i++) {
			// Same slope as cal_complexity for non-negative velocities, but it keeps fractions
			// below zero: an average of -3.7 gives 109.25 here, where cal_complexity gives 107.
			tmpall.complexity[i] = ((40.0 - tmpall.velocity[i]) / 2.0) * 5.0;
			if(tmpall.complexity[i] < 0) {
				tmpall.complexity[i] = 0;
			}
		}
		
		if(all_data.containsKey(start)) {
			all_data.get(start).add(tmpall);
		} else {
			List<All_data> inner = new ArrayList<>();
			inner.add(tmpall);
			all_data.put(start, inner);
		}
	}
	
	private void setting(Result_data result) {
		for(int i=0; i<result_data.get(result.road_end).size(); i++) {
			if(result_data.get(result.road_end).get(i).road_end.equals(result.road_start)) {
				
			}
		}
	}
	
	/**
	 * Returns a new Result_data in which only cell [0][idx][flag] holds results. Each branch first
	 * writes the class constants into cur_all's k_jam, km, um and uf, so these values persist on
	 * the shared All_data.
	 */
	private Result_data transform_density(All_data cur_all, int idx, int flag) {
		// 그대로
		if(flag == 0) {
			Result_data tmp = new Result_data();
			tmp.road_name = cur_all.road_name;
			tmp.road_start = cur_all.road_start;
			tmp.road_end = cur_all.road_end;
			tmp.road_cnt[0] = cur_all.road_cnt;
			
			cur_all.k_jam = K_JAM;
			cur_all.km = KM;
			cur_all.um = UM;
			cur_all.uf = UF;
			
			// This density decides the model: at or above densFlag it uses Greenberg, and below it
			// uses Underwood.
			tmp.road_flag[0][idx][flag].density = cur_all.density[idx];
			
			tmp.road_flag[0][idx][flag].velocity = cur_all.velocity[idx];
			if(tmp.road_flag[0][idx][flag].density >= densFlag) {
				tmp.road_flag[0][idx][flag].velocity = cal_Greenberg(tmp.road_flag[0][idx][flag].density, cur_all.k_jam, cur_all.um);
			} else {
				tmp.road_flag[0][idx][flag].velocity = cal_Underwood(cur_all.uf, cur_all.km, tmp.road_flag[0][idx][flag].density);
			}
			
			tmp.road_flag[0][idx][flag].complexity = cal_complexity(tmp.road_flag[0][idx][flag].velocity);
			
			return tmp;
		}
		// 차로 1개 추가
		else if(flag == 1) {
			Result_data tmp = new Result_data();
			tmp.road_name = cur_all.road_name;
			tmp.road_start = cur_all.road_start;
			tmp.road_end = cur_all.road_end;
			int before = cur_all.road_cnt;
			int after = cur_all.road_cnt + 1;
			
			cur_all.k_jam = K_JAM;
			cur_all.km = KM;
			cur_all.um = UM;
			cur_all.uf = UF;
			
			// The same traffic spread over more lanes scales density by before / after, so 2 lanes
			// at density 120 become 80 with 3 lanes.
			tmp.road_flag[0][idx][flag].density = (cur_all.density[idx] / after) * before;
			
			tmp.road_flag[0][idx][flag].velocity = cur_all.velocity[idx];
			if(tmp.road_flag[0][idx][flag].density >= densFlag) {
				tmp.road_flag[0][idx][flag].velocity = cal_Greenberg(tmp.road_flag[0][idx][flag].density, cur_all.k_jam, cur_all.um);
			} else {
				tmp.road_flag[0][idx][flag].velocity = cal_Underwood(cur_all.uf, cur_all.km, tmp.road_flag[0][idx][flag].density);
			}
			tmp.road_flag[0][idx][flag].complexity = cal_complexity(tmp.road_flag[0][idx][flag].velocity);
			
			// The constructor copies only the road_flag cell from this object, so this lane count
			// does not reach the output.
			tmp.road_cnt[0] = after;
			return tmp;
		}
		// 차로 2개 추가
		else if(flag == 2) {
			Result_data tmp = new Result_data();
			tmp.road_name = cur_all.road_name;
			tmp.road_start = cur_all.road_start;
			tmp.road_end = cur_all.road_end;
			int before = cur_all.road_cnt;
			int after = cur_all.road_cnt + 2;
			
			cur_all.k_jam = K_JAM;
			cur_all.km = KM;
			cur_all.um = UM;
			cur_all.uf = UF;
			
			// Example: 2 lanes at density 120 become 60 with 4 lanes, giving 150 * e^-0.6 ≈ 82.3.
			tmp.road_flag[0][idx][flag].density = (cur_all.density[idx] / after) * before;
			
			tmp.road_flag[0][idx][flag].velocity = cur_all.velocity[idx];
			if(tmp.road_flag[0][idx][flag].density >= densFlag) {
				tmp.road_flag[0][idx][flag].velocity = cal_Greenberg(tmp.road_flag[0][idx][flag].density, cur_all.k_jam, cur_all.um);
			} else {
				tmp.road_flag[0][idx][flag].velocity = cal_Underwood(cur_all.uf, cur_all.km, tmp.road_flag[0][idx][flag].density);
			}
			tmp.road_flag[0][idx][flag].complexity = cal_complexity(tmp.road_flag[0][idx][flag].velocity);
			
			tmp.road_cnt[0] = after;
			return tmp;
		}
		// 차로 1개 감소
		else if(flag == 3) {
			Result_data tmp = new Result_data();
			tmp.road_name = cur_all.road_name;
			tmp.road_start = cur_all.road_start;
			tmp.road_end = cur_all.road_end;
			int before = cur_all.road_cnt;
			// A one-lane road gives after 0. With 2 lanes, density 120 becomes 240 on 1 lane, and
			// Greenberg gives 80 * ln(500 / 240) ≈ 58.7.
			int after = cur_all.road_cnt - 1;
			
			cur_all.k_jam = K_JAM;
			cur_all.km = KM;
			cur_all.um = UM;
			cur_all.uf = UF;
			
			tmp.road_flag[0][idx][flag].density = (cur_all.density[idx] / after) * before;
			
			tmp.road_flag[0][idx][flag].velocity = cur_all.velocity[idx];
			if(tmp.road_flag[0][idx][flag].density >= densFlag) {
				tmp.road_flag[0][idx][flag].velocity = cal_Greenberg(tmp.road_flag[0][idx][flag].density, cur_all.k_jam, cur_all.um);
			} else {
				tmp.road_flag[0][idx][flag].velocity = cal_Underwood(cur_all.uf, cur_all.km, tmp.road_flag[0][idx][flag].density);
			}
			tmp.road_flag[0][idx][flag].complexity = cal_complexity(tmp.road_flag[0][idx][flag].velocity);
			
			tmp.road_cnt[0] = after;
			return tmp;
		}
		// 차로 2개 감소
		else {
			// Any flag outside 0-3 lands here, but only 4 fits the five-cell scenario dimension; a
			// larger flag throws ArrayIndexOutOfBoundsException at the first road_flag write.
			Result_data tmp = new Result_data();
			tmp.road_name = cur_all.road_name;
			tmp.road_start = cur_all.road_start;
			tmp.road_end = cur_all.road_end;
			int before = cur_all.road_cnt;
			// Fewer than three lanes give an after of 0, so the density is infinite, or NaN when it
			// was 0.
			int after = Math.max(cur_all.road_cnt - 2, 0);
			
			cur_all.k_jam = K_JAM;
			cur_all.km = KM;
			cur_all.um = UM;
			cur_all.uf = UF;
			
			tmp.road_flag[0][idx][flag].density = (cur_all.density[idx] / after) * before;
			
			tmp.road_flag[0][idx][flag].velocity = cur_all.velocity[idx];
			if(tmp.road_flag[0][idx][flag].density >= densFlag) {
				tmp.road_flag[0][idx][flag].velocity = cal_Greenberg(tmp.road_flag[0][idx][flag].density, cur_all.k_jam, cur_all.um);
			} else {
				tmp.road_flag[0][idx][flag].velocity = cal_Underwood(cur_all.uf, cur_all.km, tmp.road_flag[0][idx][flag].density);
			}
			
			tmp.road_flag[0][idx][flag].complexity = cal_complexity(tmp.road_flag[0][idx][flag].velocity);
			
			tmp.road_cnt[0] = after;
			return tmp;
		}
		
	}
	
	/**
	 * Appends each line as a Road_data under its road_start in raw_data and returns true once
	 * every line has parsed. A bad line or a read error prints the fail object and returns false,
	 * and rows read before it stay in raw_data.
	 */
	public boolean loadCSV(String path) {
		String str=null;
		BufferedReader br = null;
		try {
			br = Files.newBufferedReader(Paths.get(path));
			Charset.forName("UTF-8");
			
			while((str=br.readLine()) != null) {
				str= str.trim();
				String tmp[] = str.split(",");
				// A line needs exactly 54 fields: date, name, start, end, length, lane count, 24
				// hourly speeds at 6-29 and 24 hourly flows at 30-53. split drops trailing empty
				// fields, and an empty line yields one field, so both fail here.
				if(tmp.length != 54) {
					System.out.println("{\n"
							+ "    \"state\": \"fail\"\n"
							+ "}");
					return false;
				}
				
				Road_data data = new Road_data();
				data.setDate(tmp[0]);
				data.setRoad_name(tmp[1]);
				data.setRoad_start(tmp[2]);
				data.setRoad_end(tmp[3]);
				data.setLength(Double.parseDouble(tmp[4]));
				data.setRoad_cnt(Integer.parseInt(tmp[5]));
				
				double speed[] = new double[24];
				for(int i=0; i<24; i++) {
					speed[i] = Double.parseDouble(tmp[i+6]);
				}
				data.setSpeed(speed);
				
				long flow[] = new long[24];
				for(int i=0; i<24; i++) {
					flow[i] = Long.parseLong(tmp[i+30]);
				}
				data.setFlow(flow);
				
				if(raw_data.containsKey(data.road_start)) {
					raw_data.get(data.road_start).add(data);
				} else {
					List<Road_data> inner = new ArrayList<>();
					inner.add(data);
					raw_data.put(data.road_start, inner);
				}
				
			}
			return true;
		} catch(NumberFormatException e) {
			System.out.println("{\n"
					+ "    \"state\": \"fail\"\n"
					+ "}");
			return false;
		} catch (FileNotFoundException e) {
			System.out.println("{\n"
					+ "    \"state\": \"fail\"\n"
					+ "}");
			return false;
		} catch (IOException e) {
			System.out.println("{\n"
					+ "    \"state\": \"fail\"\n"
					+ "}");
			return false;
		} finally {
			if(br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					System.out.println("{\n"
							+ "    \"state\": \"fail\"\n"
							+ "}");
					// A return inside finally replaces any earlier return, so a failed close turns
					// a true result into false.
					return false;
				}
			}
		}
	}
	
	/**
	 * Prints one object with state "success" and a data array. Each segment entry has its names,
	 * road_cnt as two numbers, the 24-entry opt_table, and road_flag as nested [2][24][5] arrays
	 * of cells with velocity, complexity, density and flow.
	 */
	void makeJSON(ArrayList<Result_data> arr) {
		JSONObject json = new JSONObject();
		json.put("state", "success");
		
		JSONArray datas = new JSONArray();
		
		for(Result_data data : arr) {
			JSONObject obj = new JSONObject();
			obj.put("road_name", data.getRoad_name());
			obj.put("road_start", data.getRoad_start());
			obj.put("road_end", data.getRoad_end());
			
			JSONArray road_cnt = new JSONArray();
			road_cnt.add(data.road_cnt[0]);
			road_cnt.add(data.road_cnt[1]);
			obj.put("road_cnt", road_cnt);
			
			JSONArray opt_table = new JSONArray();
			for(int i=0; i<24; i++) {
				opt_table.add(data.getOpt_table()[i]);
			}
			obj.put("opt_table", opt_table);
			
			JSONArray data_set = new JSONArray();

			for(int i=0; i<2; i++) {
				JSONArray st_tmp = new JSONArray();
				for(int j=0; j<24; j++) {
					JSONArray tmp = new JSONArray();
					for(int k=0; k<5; k++) {
						JSONObject cell = new JSONObject();
						cell.put("velocity", data.getRoad_flag()[i][j][k].getVelocity());
						cell.put("complexity", data.getRoad_flag()[i][j][k].getComplexity());
						cell.put("density", data.getRoad_flag()[i][j][k].getDensity());
						cell.put("flow", data.getRoad_flag()[i][j][k].getFlow());
						tmp.add(cell);
					}
					st_tmp.add(tmp);
				}
				data_set.add(st_tmp);
			}
			
			obj.put("road_flag", data_set);
			datas.add(obj);
		}
		json.put("data", datas);
		

		// json-simple's JSONObject is a HashMap, so key order in the printed text is not fixed.
		System.out.println(json.toJSONString());
		
	}

}
