/**
 * Hourly density and velocity averaged over every row of one start/end pair, with the model
 * constants that transform_density sets.
 */
public class All_data {
	
	String road_name;
	String road_start;
	String road_end;
	int road_cnt;
	double um;
	double km;
	double k_jam;
	double uf;
	
	/**
	 * Start at 0, since transform_avg adds every row into them.
	 */
	double density[];
	double velocity[];
	double complexity[];
	
	public All_data() {
		density = new double[24];
		velocity = new double[24];
		complexity = new double[24];
	}
	
}
