package valleRo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import leriaObjects.AllowedTeacher;
import leriaObjects.AllowedTeachers;
import leriaObjects.Course;
import leriaObjects.Part;
import leriaObjects.Teacher;

import leriaTypes.IntegerRange;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solution;
import org.chocosolver.solver.Solver;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.SetVar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Distribute the teacher for a given a set of courses.<br />
 * <h1>How does it work</h1>
 * To distribute the teachers, the class will make use of the DistributionGenerator to create difference numbers of
 * possible teachers ability depending of the steps given.<br /><br />
 * To do this, the class take an XML file as parameters. In the file, the user must specify between which numbers the teacher ability
 * should be depending on the step (e.g : {0.5:[1,$n]},{0.5:[2,3]}) with for each interval the probability associated.<br /><br />
 */

public class TeacherServices implements TeacherCalcul{
	
	/** Teachers given to distribute */
	private List<Teacher> teachers;
	/** Courses where the teachers should be given */
	private ArrayList<Course> courses;
	/** Intermediate string to test and compare new chocosolver distribution */
	private String res;
	/** File containing the informations about the number of teacher to give at each steps */
	private String filename;
	/** General random generator (with given seed) */
	private Random generalRand;
	/** File containing the distrubuiton of teachers */
	private File fileTeachersDistribution;
	/** Number of teacher by departement */
	private HashMap<String,Integer> countTeacherByDPT;
	/** List containing all distribution of teachers to give at each step */
	private ArrayList<ArrayList<String>> formationIntervalTeachers;
	/** List containing all probabilities to select a teacher among others at each step */
	private ArrayList<ArrayList<Double>> formationIntervalProbability;
	/** Instances of DistributionGenerator classes used to select number of teachers for each steps */
	private DistributionGenerator[] distributionTeachers;
	/** Distribution of the teacher repartition type for each step */
	private HashMap<String,DistributionGenerator> teacherRepartitions;
	/** Index of the distribution of teachers associated to each step */
	private HashMap<String,Integer> formationDiscret;
	/**
	 * This constructor takes the teachers to distribute and the courses in which we want to distribute them.<br />
	 * In the same time, we give a file which will specify the number of teachers to associate at each step.<br />
	 * The method readFileConfig called in the constructor will create some DistributionGenerator to have different possible
	 * teacher availability (taken at each estimated at each step and given to a course depending of his step).
	 * @param teachers : { @link List} Teachers to distribute to the courses
	 * @param courses : <{ @link ArrayList} Courses with disciplines
	 * @param filename : { @link String} Filename containing the informations about the step
	 * @param seed : { @link Integer} Seed of the general generator
	 * @param formationDiscret : { @link HashMap} of {@link String} and their associated value
	 * @see DistributionGenerator
	 */
	public TeacherServices(List<Teacher> teachers,ArrayList<Course> courses,String filename,int seed, HashMap<String,Integer> formationDiscret) {
		this.teachers=teachers;
		this.courses=courses;
		this.filename=filename;
		this.generalRand=new Random(seed);
		
		this.formationDiscret=formationDiscret;
		
		fileTeachersDistribution=new File(this.filename);
		
		// Parses the file immediately, so a missing or malformed file makes the constructor throw
		// IllegalArgumentException.
		readFileConfig(fileTeachersDistribution);
		
	}
	
	@Override
	public DistributionGenerator[] readFileConfig(File file) {	
		try {
	         DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
	         // External entities are disabled so parsing reads only the given file.
	         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	         dbf.setExpandEntityReferences(false);
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         Document document = db.parse(file);
	         document.getDocumentElement().normalize();
	         Element root = document.getDocumentElement();
	         
	         /** Get all the list for each teacher for each step */
	         NodeList formations=root.getElementsByTagName("formation");
	         formationIntervalTeachers=new ArrayList<ArrayList<String>>();
	         formationIntervalProbability=new ArrayList<ArrayList<Double>>();
	         
	         ArrayList<Double> tmpDistrib;
	         ArrayList<String> tmpInter;
	         
	         for(int i=0;i<formations.getLength();i++) {
	        	 String value=formations.item(i).getTextContent();
	        	 // Splits "{0.5:[1,$n]},{0.5:[2,3]}" into entries; removing the braces then leaves
	        	 // "0.5:[1,$n]" and "0.5:[2,3]".
	        	 String[] res=value.split("},");
	        	 String[] res2=Arrays.stream(res).map(r -> r.replace("{","")).map(r -> r.replace("}","")).toArray(String[]::new);
	        	 tmpDistrib=new ArrayList<Double>();
	        	 tmpInter=new ArrayList<String>();
	        	 for(int j=0;j<res2.length;j++) {
	        		 // The text before ':' is the probability and the text after it is the
	        		 // interval, so an interval must not itself contain ':'.
	        		 String[] resTmp=res2[j].split(":");
	        		 String tmpInterval=resTmp[1];
	        		 tmpInter.add(tmpInterval);
	        		 tmpDistrib.add(Double.parseDouble(resTmp[0]));
	        	 }
	        	 formationIntervalProbability.add(tmpDistrib);
	        	 formationIntervalTeachers.add(tmpInter);
	         }
	         
	         /** create and populate the distributions */
	         this.distributionTeachers=new DistributionGenerator[this.formationIntervalProbability.size()];
	         
	         for(int i=0;i<formationIntervalProbability.size();i++) {
	        	 // Seeds are drawn from generalRand in file order, so reordering the file changes
	        	 // every later draw.
	        	 DistributionGenerator dg=new DistributionGenerator(generalRand.nextInt());
	        	 for(int j=0;j<formationIntervalProbability.get(i).size();j++) {
	        		 dg.addID(formationIntervalTeachers.get(i).get(j),formationIntervalProbability.get(i).get(j));
	        	 }
	        	 distributionTeachers[i]=dg;
	         }
	         
	         /** Parse file part to indicate the if teacher must continue the same course for each special types */
	         
	         final String pattern4="\\{(\\d+):(\\d*.\\d*)\\}";
	     	 final Pattern r4=Pattern.compile(pattern4);
	         
	     	 NodeList teacherRepartitionsXML=root.getElementsByTagName("teacherRepartition");
	     	 teacherRepartitions=new HashMap<String,DistributionGenerator>();
	         for(int i=0;i<teacherRepartitionsXML.getLength();i++) {
	        	 Element el=(Element) teacherRepartitionsXML.item(i);
	        	 DistributionGenerator dg=new DistributionGenerator(this.generalRand.nextInt());
	        	 Matcher m = r4.matcher(teacherRepartitionsXML.item(i).getTextContent());
	        	 while (m.find()) {
	        		 dg.addID(m.group(1),Double.parseDouble(m.group(2)));
	        	 }
	        	 // Keyed by the "etape" attribute; a repeated etape replaces the earlier
	        	 // distribution.
	        	 teacherRepartitions.put(el.getAttribute("etape"),dg);
	         }
	         return this.distributionTeachers;
		}catch(Exception e) {
			System.out.println("Error while parsing configuration file");
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * The idea of this function is to pick an interval {@link String} from the distribution associated to the step of the part and
	 * return a corresponding number of {@link Teacher}. The interval looks like [min,max], where $n will be the number of classes the {@link Part} contains
	 * and a bound may be a sum (e.g : 2+$n).<br />
	 * After replacing $n and computing the bounds, they are ordered and a random (uniform law) number is taken between them.<br /><br />
	 * e.g :
	 * <p>[2,$n]</p>
	 * <p>if $n == 20 we will select randomly uniformly the number of teacher between 2 (included) and 20 (excluded), if $n == 2, the number of teachers will be 2.</p>
	 * @param part
	 * @return int
	 */
	public int randomNrteachers(Part part) {
		//Get the informations of the distributionGenerator which will contain different result with different probabilities
		String value=this.distributionTeachers[this.formationDiscret.get(part.getEtape())].getRandomID();
		
		// The groups are greedy, so the last comma inside the brackets separates the bounds.
		final String pattern = "\\[(.*),(.*)\\]";
		
		final Pattern r = Pattern.compile(pattern);
    
		Matcher m = r.matcher(value);
		String str1="";
		String str2="";
    	//Parse the result
		int nrClasses=part.getClasses().getClasses().size();
		
		// If the value holds several bracket pairs, only the last match is kept.
		while (m.find()) {
			str1=m.group(1);
			//replace dollar N value by the associated number
			str1=str1.replace("$n",nrClasses+"");
			str2=m.group(2);
			str2=str2.replace("$n",nrClasses+"");
		}
		// A bound containing '+' is summed, e.g. "2+$n" with 3 classes gives "2+3" and then 5.
		int v1=str1.contains("+") ? convertCalcul(str1) : Integer.parseInt(str1);
    	int v2=str2.contains("+") ? convertCalcul(str2) : Integer.parseInt(str2);
    	//Order the two bounds so that v1 <= v2
    	int tmp1;
    	int tmp2;
    	
    	if(v1<v2) {
    		tmp1=v1;
    		tmp2=v2;
    	}else {
    		tmp1=v2;
    		tmp2=v1;
    	}
    	v1=tmp1;
    	v2=tmp2;
    	
    	//nextInt can't pick a value when both bounds are equal, so this case is returned directly.
    	return (v1==v2) ? v1 : generalRand.nextInt(v1, v2);
	}
	
	/**
	 * Compute a bound written as a sum (e.g : 2+3 once $n is replaced).
	 * @param calcul : {@link String} the sum
	 * @return int
	 */
	public int convertCalcul(String calcul) {
		// Each term is trimmed, so "2 + 3" also gives 5.
		return Arrays.stream(calcul.split("\\+")).mapToInt(v -> Integer.parseInt(v.trim())).sum();
	}
	
	@Override
	public void distribute() {
		Model model = new Model("TeacherService");
		final int maxServices=192;
		// These arrays are all flattened in the same course-then-part order, so index i refers to
		// the same part in each.
		final Part[] parts = this.courses.stream().map(c->c.getParts().stream().map(p-> p)).flatMap(e -> e).toArray(Part[]::new);	
		final int[] partNrClasses = this.courses.stream().map(c->c.getParts().stream().mapToInt(p -> p.getClasses().getClasses().size())).flatMapToInt(e-> e).toArray();
		final int[] partNrSessions = this.courses.stream().map(c->c.getParts().stream().mapToInt(p -> p.getNrSessions())).flatMapToInt(e-> e).toArray();
		final String[] partDpt = this.courses.stream().map(c->c.getParts().stream().map(p -> c.getDpt())).flatMap(e-> e).toArray(String[]::new);
		final String[] teacherDpt = this.teachers.stream().map(d-> d.getDepartement()).toArray(String[]::new);
		int u = partNrClasses.length;
		int t = teacherDpt.length;
	
		// Sessions a part needs in total, e.g. 3 classes of 10 sessions give 30.
		final int[] partAllSessions= IntStream.range(0,u).map(i -> partNrClasses[i] * partNrSessions[i]).toArray();
		//Recuperer les departements distincts dans teacherDpt
		final String[] distinctDpt = Arrays.stream(teacherDpt).distinct().toArray(String[]::new);
		HashMap<String,Integer> departementMeanHoursPerTeachers=new HashMap<String,Integer>();
		for(int i=0;i<distinctDpt.length;i++) {
			String dpt=distinctDpt[i];
			final Long nrTeachersDpt = IntStream.range(0,t).filter(k -> teacherDpt[k].equals(dpt)).count();
			int sum=IntStream.range(0,u).filter(a->partDpt[a].equals(dpt)).reduce(0,(a,k) ->  a + partAllSessions[k]);
			// distinctDpt comes from teacherDpt, so every department has at least one teacher.
			// Integer division: 32 sessions for 2 teachers gives 16.
			departementMeanHoursPerTeachers.put(dpt,sum/nrTeachersDpt.intValue());
		}
		//Tableaux des services associés à chaque parts par les différents profs disponibles
		IntVar[][] teacherServices = new IntVar[partDpt.length][teacherDpt.length];

		SetVar[] partTeachers = new SetVar[u];
		new RandomArraySelector(generalRand.nextInt());
		//Tableau d'id vers PartTeacherRepartition attribut entre 1 2 et 3 qui va définir la façon dont le même prof va distribuer le même cours à n classes
		final int[] partTeacherRepartition=Arrays.stream(parts).mapToInt(p -> Integer.parseInt(teacherRepartitions.get(p.getEtape()).getRandomID())).toArray();
		
		final int[] partNrteachers=Arrays.stream(parts)
				 .mapToInt(c -> randomNrteachers(c))
				 .toArray();
		
		IntStream.range(0,u)
		.forEach(
			i-> {
				//Part i consommée par les profs du departement partDpt[i]
				String dpt1=partDpt[i];
				
				// Teachers of another department get the constant 0; same-department teachers can
				// take 0 up to all sessions of the part.
				IntStream.range(0,t).forEach(a -> teacherServices[i][a] = teacherDpt[a].equals(dpt1) 
						? model.intVar("int_p"+i+"t"+a, IntStream.range(0,partAllSessions[i]+1).toArray()) 
						: model.intVar("int_p"+i+"t"+a, 0)
				);
				// The set starts empty and may hold only indices of teachers from the part's
				// department.
				partTeachers[i] = model.setVar("set_p"+i, new int[0], IntStream.range(0,t).filter(a -> teacherDpt[a].equals(dpt1)).toArray()); 
			});
		
		ArrayList<IntVar> tt=new ArrayList<IntVar>();
		
		ArrayList<IntVar> partSumAllTeachersCouverture=new ArrayList<IntVar>();
		
		//Sum of number of sessions for each teacher is the numbers of sessions possible with numberOfClasses.
		for(int p=0;p<u;p++) {
			int part=p;
			int[] teachers=IntStream.range(0,t).filter(k -> teacherDpt[k].equals(partDpt[part])).toArray();
			
			ArrayList<Integer> teachersAL = Arrays.stream(teachers)
					.mapToObj(m->m)
					.collect(Collectors.toCollection(ArrayList::new));
			
			// The number of teachers is the drawn value, capped by the teachers available and by
			// the number of classes.
			int v=partNrteachers[p] < teachers.length ? partNrteachers[p] : teachers.length;
			
			if(v>partNrClasses[p]) {
				v=partNrClasses[p];
			}
		
			for(int z=0;z<t;z++) {
				if(teachersAL.contains(z)) {
					BoolVar isInSet=null;
					
					// Relies on setMaxServiceDpt having been called first; a department counted as
					// 0 forces the teacher out of the set.
					if(this.countTeacherByDPT.get(teacherDpt[z])==0) {
						isInSet=model.boolVar(false);
					
					}else {
					// True exactly when teacher z belongs to the part's teacher set.
					isInSet=model.setBoolView(partTeachers[p],z).boolVar();}
					//Give the most of teachers the same course and for department the course will be and only be given to teachers of the same department.

					partTeacherRepartition[part]=1;

					if(partTeacherRepartition[part]==2) {
						//Repartition part
						int expr=partNrClasses[part]*(partNrSessions[part]/v);
						teacherServices[part][z].ge(model.intVar(expr).mul(isInSet)).post();
						//Le prof peut donner autant de sessions qu'il veut tant qu'il en donne à chaque classes.
						model.member(teacherServices[part][z],IntStream.range(0,partNrSessions[part]+1).map(a -> a*partNrClasses[part]).toArray()).post();
					}else if(partTeacherRepartition[part]==3){
						teacherServices[part][z].ge(model.intVar(partNrSessions[part]/2).mul(isInSet)).post();
						//Le même prof doit assurer enfait 2 groupes
						model.member(teacherServices[part][z], IntStream.range(0,partNrClasses[part]*2).map(a -> a*(partNrSessions[part]/2)).toArray()).post();
					}else {
						// Each chosen teacher takes at least classes/v whole classes, e.g. 5
						// classes, v=2, 10 sessions: 2 classes, so 20 to 50 sessions.
						int nrSessMin=partNrClasses[part]/v;
						int nrSessionsMin=nrSessMin*partNrSessions[part];
						// Multiplying by isInSet forces a teacher outside the set to 0 and a
						// teacher inside to at least the minimum.
						teacherServices[part][z].ge(model.intVar(nrSessionsMin).mul(isInSet)).post();
						teacherServices[part][z].le(model.intVar(partAllSessions[part]).mul(isInSet)).post();
						// Services are whole classes: multiples of the session count per class.
						model.member(teacherServices[part][z],IntStream.range(0,partNrClasses[part]+1).map(a -> a*partNrSessions[part]).toArray()).post();
					}
				}else {
					teacherServices[part][z].eq(0).post();
				}
			}

			// The set size is fixed to exactly v teachers.
			partTeachers[p].setCard(model.intVar(v));

			model.subsetEq(partTeachers[p],model.setVar(teachers)).post();
			
			IntVar[] teach = IntStream.range(0,t).mapToObj(a -> teacherServices[part][a]).toArray(IntVar[]::new);

			IntVar tmp = model.intVar(partAllSessions[p]);
			
			partSumAllTeachersCouverture.add(tmp);

			// je place une contrainte pour qu'une part soit totalement assurée
			model.sum(teach,"=",tmp).post();
		}
		
		//Upper bound
		for(int i=0;i<t;i++) {
			int teach=i;
			IntVar[] teachers = IntStream.range(0,u).mapToObj(a -> teacherServices[a][teach]).toArray(IntVar[]::new);
			
			// Each teacher's cap is 192 or the department mean, whichever is larger.
			int serv=Math.max(maxServices, departementMeanHoursPerTeachers.get(teacherDpt[i]));
			IntVar tmp = model.intVar(0,10*serv);
			tt.add(tmp);
			//t services au total pour chaque prof.
			model.sum(teachers,"=",tmp).post();
			// Strict bound at 120% of the cap, e.g. 192 allows at most 229 sessions.
			model.sum(teachers,"<",serv+(serv/5)).post();
		}
	
		final Solver s = model.getSolver();
		s.showContradiction();
		// Only the first solution found is used; null means no distribution exists.
		final Solution solution = s.findSolution();
		s.printStatistics();	
		if(solution!=null) {
			System.out.println("Services possibles");
			res="";
			for(int p=0;p<u;p++ ) {
				int part=p;
				res+="part="+p;
				res+=" t="+Arrays.toString(solution.getSetVal(partTeachers[p]));
				res+=" ct="+Arrays.toString((IntStream.range(0,t).map(a -> solution.getIntVal(teacherServices[part][a])).toArray()));
				res+=" pns="+partNrSessions[p]+" pnc="+partNrClasses[p]+" pnas="+partAllSessions[p]+" sum="+solution.getIntVal(partSumAllTeachersCouverture.get(p))+"\n";
			}
		}else {
			System.out.println("PROBLEME SERVICE");
			// An infeasible model ends the whole process.
			System.exit(1);
		}
		/*
		 * Attach the services found by the solver to each part as its allowed teachers.
		 */
		for(int u1=0;u1<u;u1++) {
			int part=u1;
			// Only nonzero services are kept; set members always take at least one class, so these
			// line up with the set members.
			int[] service=IntStream.range(0,t).map(m -> solution.getIntVal(teacherServices[part][m])).filter(k -> k!=0).toArray();
			if(service.length==0) {
				// With no nonzero service, each set member gets a service of 0.
				service=IntStream.range(0,solution.getSetVal(partTeachers[part]).length).map(kl -> 0).toArray();
			}
			int nrTeacherPerSession = parts[u1].getDp().nrTeacher;
			// A session taught by several teachers counts once for each teacher.
			service= Arrays.stream(service).map(a -> a*nrTeacherPerSession).toArray();
			int[] teachersCalcul=solution.getSetVal(partTeachers[u1]);
			IntegerRange nrteacherPerSessions=new IntegerRange(nrTeacherPerSession+"");
			List<AllowedTeacher> listAllowed=new ArrayList<AllowedTeacher>();
			for(int k=0;k<service.length;k++) {
				IntegerRange nrSessions=new IntegerRange(service[k]+"");
				// Pairs the k-th service with the k-th set member, so both must follow ascending
				// teacher index.
				String teachId=this.teachers.get(teachersCalcul[k]).getId().getId();
				AllowedTeacher awt=new AllowedTeacher(teachId, nrSessions);
				listAllowed.add(awt);
			}
			AllowedTeachers awts=new AllowedTeachers(listAllowed,nrteacherPerSessions);
			parts[u1].setAllowedTeachers(awts);
			// Repartition 1 marks the part as allowed to break the same-teacher rule.
			boolean sameTeacherBroken=(partTeacherRepartition[u1]==1);
			parts[u1].setSameTeacherBroken(sameTeacherBroken);
			
			// Checks the assigned services against every session times the teachers per session; a
			// mismatch ends the process.
			if(Arrays.stream(service).reduce(0,(a1,k)->a1+k)!=partAllSessions[u1]* nrTeacherPerSession) {
				System.out.println("u = "+u1+" teachersTmp.size() = " + this.teachers.size() + " dollarN = "+ partNrteachers[u1] + " part.getNrSessions() = " + partNrSessions[u1]+ " services réel = " +  partAllSessions[u1]);
				System.out.println(Arrays.toString(service));
				System.out.println(this.teachers);
				System.out.println("PROBLEME SERVICE");
				System.exit(1);	
				
			}
		}
	}
	
	/**
	 * Print the result of the distribution to check if it's correct.
	 */
	public void PrintResult() {
		// res stays null until distribute has found a solution.
		System.out.println(res);
	}
	
	/**
	 * Set the number of teachers for each departement.
	 * @param countTeacherByDPT : {@link HashMap} Number of teachers of a departement.
	 */
	@Override
	public void setMaxServiceDpt(HashMap<String,Integer> countTeacherByDPT) {
		this.countTeacherByDPT=countTeacherByDPT;
	}
}
