/**
 * One row's hourly density, velocity and complexity, as cal_All derives them from a Road_data.
 */
public class Cal_data {
	
	String road_name;
	String road_start;
	String road_end;
	int road_cnt;
	double um;
	double k_jam;
	
	double density[];
	double velocity[];
	double complexity[];
	
	public Cal_data() {
		density = new double[24];
		velocity = new double[24];
		complexity = new double[24];
	}
	
}
