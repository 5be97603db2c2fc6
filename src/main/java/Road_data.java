/**
 * One CSV row: a road's date, names, length, lane count and its 24 hourly speeds and flows.
 */
public class Road_data {
	
	String date;
	String road_name;
	String road_start;
	String road_end;
	double length;
	int road_cnt;
	double speed[];
	long flow[];
	
	public void setDate(String date) {
		this.date = date;
	}
	public void setRoad_name(String road_name) {
		this.road_name = road_name;
	}
	public void setRoad_start(String road_start) {
		this.road_start = road_start;
	}
	public void setRoad_end(String road_end) {
		this.road_end = road_end;
	}
	public void setLength(double length) {
		this.length = length;
	}
	public void setRoad_cnt(int road_cnt) {
		this.road_cnt = road_cnt;
	}
	public void setSpeed(double[] speed) {
		this.speed = speed;
	}
	public void setFlow(long[] flow) {
		this.flow = flow;
	}

}
