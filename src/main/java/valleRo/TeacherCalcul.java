package valleRo;

import java.io.File;
import java.util.HashMap;

/** Gives the teachers of each department to the parts of its courses. */
public interface TeacherCalcul {

	DistributionGenerator[] readFileConfig(File file);

	void distribute();

	void setMaxServiceDpt(HashMap<String, Integer> countTeacherByDPT);
}
