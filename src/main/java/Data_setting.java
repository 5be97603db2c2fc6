/**
 * Holds the velocity, complexity, density and flow of one road_flag cell. Result_data fills its
 * grid with zeroed instances, and Calculating writes density, velocity and complexity directly
 * into these fields.
 */
public class Data_setting {
	
	double velocity;
	double complexity;
	double density;
	int flow;
	
	public Data_setting(
			double velocity, 
			double complexity, 
			double density, 
			int flow
			) {
		this.velocity = velocity;
		this.complexity = complexity;
		this.density = density;
		this.flow = flow;
	}
	
	/**
	 * Calculating never assigns flow, so every cell it prints carries this 0.
	 */
	public Data_setting() {
		velocity = 0.0;
		complexity = 0.0;
		density = 0.0;
		flow = 0;
	}
	
	public double getVelocity() {
		return velocity;
	}
	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}
	public double getComplexity() {
		return complexity;
	}
	public void setComplexity(double complexity) {
		this.complexity = complexity;
	}
	public double getDensity() {
		return density;
	}
	public void setDensity(double density) {
		this.density = density;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}

	@Override
	public String toString() {
		return "Data_setting [velocity=" + velocity + ", complexity=" + complexity + ", density=" + density
				+ ", flow=" + flow + "]";
	}
	
	
	
}
