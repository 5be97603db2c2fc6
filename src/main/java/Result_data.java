/*
 * Holds one segment's outcome: names, lane counts, a 24-hour table of the best scenario per hour,
 * and the per-hour, per-scenario cells that makeJSON prints. The no-argument constructor allocates
 * and zeroes every array so Calculating can write cells directly. The full constructor stores the
 * arrays it is given.
 */
import java.util.Arrays;

public class Result_data {
	
	String road_name;
	String road_start;
	String road_end;
	int road_cnt[];
	
	int score[];
	/**
	 * Each entry is the scenario index 0-4 that Calculating picked for that hour.
	 */
	int opt_table[]; //24시간 기준임
	/**
	 * Indexed [row][hour][scenario]; Calculating writes only row 0, where scenario 0 keeps the
	 * lanes, 1 and 2 add one or two lanes, and 3 and 4 remove one or two.
	 */
	Data_setting road_flag[][][]; //[2][24][5]으로 구성
	
	public Result_data(String road_name, String road_start, String road_end, int[] road_cnt, int[] score, int[] opt_table,
			Data_setting[][][] road_flag) {
		super();
		this.road_name = road_name;
		this.road_start = road_start;
		this.road_end = road_end;
		this.road_cnt = road_cnt;
		this.score = score;
		this.opt_table = opt_table;
		this.road_flag = road_flag;
	}
	
	/**
	 * Every Data_setting starts at zero, so any cell left unwritten prints as zeros.
	 */
	public Result_data() {
		road_name = "";
		road_start = "";
		road_end = "";
		road_cnt = new int[2];
		opt_table = new int[24];
		score = new int[24];
		Data_setting d[][][] = new Data_setting[2][24][5];
		for(int i=0; i<2; i++) {
			for(int j=0; j<24; j++) {
				for(int k=0; k<5; k++) {
					d[i][j][k] = new Data_setting();
				}
			}
		}
		road_flag = d;
	}

	public String getRoad_name() {
		return road_name;
	}

	public void setRoad_name(String road_name) {
		this.road_name = road_name;
	}

	public String getRoad_start() {
		return road_start;
	}

	public void setRoad_start(String road_start) {
		this.road_start = road_start;
	}

	public String getRoad_end() {
		return road_end;
	}

	public void setRoad_end(String road_end) {
		this.road_end = road_end;
	}

	public int[] getRoad_cnt() {
		return road_cnt;
	}

	public void setRoad_cnt(int[] road_cnt) {
		this.road_cnt = road_cnt;
	}

	public int[] getOpt_table() {
		return opt_table;
	}

	public void setOpt_table(int[] opt_table) {
		this.opt_table = opt_table;
	}

	public Data_setting[][][] getRoad_flag() {
		return road_flag;
	}

	public void setRoad_flag(Data_setting[][][] road_flag) {
		this.road_flag = road_flag;
	}

	@Override
	public String toString() {
		return "Result_data [road_name=" + road_name + ", road_start=" + road_start + ", road_end=" + road_end
				+ ", road_cnt=" + road_cnt + ", opt_table=" + Arrays.toString(opt_table) + ", road_flag="
				+ Arrays.toString(road_flag) + "]";
	}
	
	
}
