/*
 * Generates a random course-timetabling instance in the leria object model from an XML
 * configuration. The constructor parses the file into maps and lists, turns each weighted table
 * into a DistributionGenerator sampler, then draws formations, their shared and regular courses,
 * and each course's parts with weeks, session counts, allowed slots and teacher/room dimensions.
 * Rooms, teachers, per-part room lists, meal courses and student headcounts come from separate
 * public methods called afterwards; room and teacher sizing read each part's classes and slots,
 * and allowedRoomsToPart needs the room array. Every sampler and local Random is seeded from the
 * single generalRand, so the seed and the call order fix all draws, while the date tag in ids and
 * uuidroom do not come from it.
 */
package valleRo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import leriaObjects.AllowedRooms;
import leriaObjects.AllowedSlots;
import leriaObjects.Classes;
import leriaObjects.Course;
import leriaObjects.FormationUA;
import leriaObjects.Part;
import leriaObjects.Room;
import leriaObjects.Teacher;

import leriaTypes.HandledException;
import leriaTypes.IntegerRangeMin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Le but de cette classe est de générer une maquette de cours
 * Se basant sur une config file contenant toute les données nescessaires.
 * Retourne une maquette de cours respectant la syntaxe de leria.
 * 
 * En fonction de l'ID Date on change le nom des entitées
 */
public class ValleRo {

	/**
	 * Path given to the constructor; readConfigFile reads it through file.
	 */
	private String filenameConfig;
	private File file;

	/**
	 * Seed of generalRand; the same seed, configuration and call order reproduce the same draws.
	 */
	public int seed;
	/**
	 * Largest distributionWeek value over all etapes; stays -1000 when the file has none.
	 * createRoomsV2 uses it in its per-room capacity.
	 */
	private int nrWeeks;

	private int nrDays;

	private int nrSlots;

	private int nrTeachers;

	private int nrRooms;

	/**
	 * Number of comma-separated pieces in the departements text, checked against the largest
	 * department count any formation may draw.
	 */
	private int nrDepartements;

	private int nrFormations;

	private FormationUA[] formations;
	/**
	 * Etape name to its week count from distributionWeek; gives each part's allowed weeks 1..n and
	 * the default week count used to size sessions.
	 */
	HashMap<String, Integer> formationNrWeeks;

	/**
	 * Slot name to a comma list of start values, copied from the file or expanded from
	 * min:step:max.
	 */
	private HashMap<String, String> allowed_slots_str;
	// Allowed_slots
	private ArrayList<String> allowedSlotsName;
	/**
	 * Slot name to its duration attribute.
	 */
	private HashMap<String, Integer> nameAllowedSlotsDuration;
	/**
	 * Duration to slot name; createCourses turns a drawn duration back into that slot's start
	 * list. When two slots share a duration, the last one read is kept.
	 */
	private HashMap<Integer, String> durationNameAllowedSlots;

	// formation_distribution_horaires
	public double[][] distributionHoraire;
	/**
	 * Load factor for automatic room sizing, read from "auto:x"; 1.0 when a fixed room count is
	 * given.
	 */
	private double saturationRooms;

	/**
	 * One sampler per formation index (formationDiscret order) whose ids are slot durations as
	 * text.
	 */
	private DistributionGenerator[] distributionHoraireClass;

	// MAX_HEAD_COUNT_CM, MAX_HEAD_COUNT_TD, MAX_HEAD_COUNT_TP
	public int MAX_HEAD_COUNT_CM;
	public int MAX_HEAD_COUNT_TD;
	public int MAX_HEAD_COUNT_TP;

	// Merged Part decomposition
	private ArrayList<ArrayList<ArrayList<String>>> decompositionParts;
	// Nom des decompositions :
	private HashMap<String, String> nameToValuePartComposition;
	private ArrayList<ArrayList<String>> allTypeParts;
	/**
	 * Composition names in file order; used to reject unknown names in the distribution elements.
	 */
	private ArrayList<String> justNameToValuePartComposition;

	// Formations
	private ArrayList<String> nameFormations;
	/**
	 * Formation name to its position in the formations text; that position indexes
	 * distributionHoraireClass, distributionNrDepartementByFormationDG and the student-size
	 * samplers, so those lists must follow the same order.
	 */
	public HashMap<String, Integer> formationDiscret;
	/**
	 * Formation name to weight; createCourses samples it to choose each formation's type.
	 */
	private HashMap<String, Double> distributionFormations;

	// Departements
	private ArrayList<String> nameDepartements;
	/**
	 * Department name to weight, turned into a sampler by createDepartement.
	 */
	private HashMap<String, Double> distributionDepartements;
	/**
	 * Etape to slot name to weight from distributionHoraire; every slot name must exist in
	 * allowedSlotsName.
	 */
	private HashMap<String, HashMap<String, Double>> formationDistributionHoraire;

	/**
	 * Part types from haveParent whose parts take the preceding part of the same course as parent.
	 */
	private ArrayList<String> partAutoriseParent;

	// Room type
	private HashMap<String, Double> roomTypeDistribution;
	/**
	 * Room types whose roomType value is 1.0 or more, with that value as a fixed count; values
	 * below 1.0 go to roomTypeDistribution as probabilities.
	 */
	private HashMap<String, Double> roomTypeNumber;
	/**
	 * Per nrDepartement element, a dense list where position n-1 holds the weight of spreading a
	 * formation over n departments.
	 */
	private ArrayList<ArrayList<Double>> distributionNrDepartementByFormationList;

	private ArrayList<String> partType; // exemple : CM, TD, TP... ! not used
	private HashMap<String, Integer> typePartDiscret;

	// nombre de cours dans une formation
	private HashMap<String, HashMap<String, Double>> formationIntervallesNrCoursesDistribution;
	/**
	 * Etape to a sampler over "[min,max]" course-count intervals.
	 */
	private HashMap<String, DistributionGenerator> distributionFormationIntervallesNrCourses;

	// Type of rooms
	private ArrayList<String> roomTypeName;
	/**
	 * Room type to the index of its lists in capacityTypeOfRooms and
	 * capacityTypeOfRoomsDistribution.
	 */
	private HashMap<String, Integer> typeRoomDiscret;

	// Room size distribution
	private ArrayList<ArrayList<Double>> capacityTypeOfRoomsDistribution;
	/**
	 * Per room type, its [min,max] capacity intervals; parallel to
	 * capacityTypeOfRoomsDistribution, which holds their weights.
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> capacityTypeOfRooms;

	// Room multimedia

	private HashMap<String, Double> distributionMultimedia;

	private int minEffectifAmphi;

	/**
	 * Etape to composition name to weight, read from distribution elements.
	 */
	private HashMap<String, HashMap<String, Double>> formation_probabilityOfAnyParts;
	/**
	 * Each composition value split on '-', in file order; index i matches nameParts index i.
	 */
	private ArrayList<ArrayList<String>> mergedDecompositionParts;

	/**
	 * Composition values in file order; convertTypeFormationToInt searches it to turn a drawn
	 * value into an index of mergedDecompositionParts.
	 */
	private ArrayList<String> nameParts;

	// Object
	private int nrDepartement;
	private String[] typeOfFormation;

	private DistributionGenerator distributionTypeOfFormation; // type of formations
	/**
	 * Weighted department sampler built by createDepartement and drawn from by createCourses, the
	 * room builders and createTeachers.
	 */
	private DistributionGenerator distributionDepartement;
	private DistributionGenerator distributionOfFormation; // idformations
	/**
	 * Etape to a sampler whose ids are composition values, i.e. part types joined by '-'.
	 */
	private HashMap<String, DistributionGenerator> distributionForParts; // parts
	private DistributionGenerator distributionCompositionParts;

	/**
	 * Department to etape to composition sampler; when present it replaces the formation-level
	 * composition draw.
	 */
	private HashMap<String, HashMap<String, DistributionGenerator>> departementCompositionsDG;

	private Teacher[] teachers;

	private Room[] rooms;

	/**
	 * True when nrRooms was "auto:x"; createRoomsV2 then sizes the rooms from demand.
	 */
	private boolean isAutoRooms;
	private double saturationTeachers;
	/**
	 * True when teachers was "auto:x"; createTeachersV2 then sizes staff from demand.
	 */
	private boolean isAutoTeachers;

	/**
	 * Room type to number of rooms of that type, filled by createRoomsV2.
	 */
	private HashMap<String, Integer> countTypeRooms;

	/**
	 * Department to number of teachers, filled by createTeachersV2.
	 */
	private HashMap<String, Integer> countTeacherByDPT;

	/**
	 * Root Random; each step takes a nextInt from it to seed its own sampler or Random, so adding
	 * or reordering calls changes every later draw.
	 */
	private Random generalRand;

	/**
	 * need and perGroupOrFormation from the repas element; the second one selects one meal class
	 * per group (value 1) or one for the whole formation in addRepas.
	 */
	private int repasNeed;
	private int repasGroupOrFormation;

	/**
	 * Every regular part in creation order; the parent lookup in createCourses relies on the last
	 * element being the previous part of the same course.
	 */
	private Vector<Part> parts;

	/**
	 * Either "" or "-" followed by the 12-digit time stamp; inserted into formation, room and
	 * teacher ids.
	 */
	private String IDDate;

	private ArrayList<Course> courses;

	/**
	 * Common-course id to its configurations; the three departement_commun maps hold parallel
	 * lists, so index j in each describes the same element.
	 */
	private HashMap<String, ArrayList<HashMap<String, Double>>> departement_commun;

	private HashMap<String, ArrayList<Integer>> departement_communNrCourse;

	private HashMap<String, ArrayList<Double>> departement_communProbability;

	/**
	 * Part type id to teacher counts, room counts and weights; the three lists are parallel by
	 * position.
	 */
	private HashMap<String, ArrayList<Integer>> partDimensionTeachers;
	private HashMap<String, ArrayList<Integer>> partDimensionRooms;
	private HashMap<String, ArrayList<Double>> partDimensionProbability;

	/**
	 * Department to etape to composition name to weight.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Double>>> departementCompositions;

	/**
	 * Etape to part type to the room types such a part may use.
	 */
	private HashMap<String, HashMap<String, ArrayList<String>>> formationsRooms;

	/**
	 * Department to etape to room overrides parsed from departement-rooms.
	 */
	private HashMap<String, HashMap<String, ArrayList<departementRoomSpecify>>> departementRooms;

	/**
	 * Part type to its possible dimensions; the index matches the "0".."n-1" ids of
	 * partDimensionRoomTeacherDG.
	 */
	private HashMap<String, ArrayList<dimensionPart>> partDimensionRoomTeacher;

	private HashMap<String, DistributionGenerator> partDimensionRoomTeacherDG;

	/**
	 * Room type to the departments it belongs to; a first entry of "*" means every department.
	 */
	private HashMap<String, ArrayList<String>> roomGetDepartement;

	/**
	 * Department to etape to part type to a sampler over "[min,max]" week intervals.
	 */
	private HashMap<String, HashMap<String, HashMap<String, DistributionGenerator>>> departementDistributionHorairesCourse;

	/**
	 * "[min,max]" text to its two numbers; shared by all departments, so identical interval texts
	 * map to the same pair.
	 */
	HashMap<String, ArrayList<Integer>> horaireMinMax;

	/**
	 * Path of the volume configuration handed to CreateDistributionForVolume.
	 */
	private String volumeFileConfig;

	/**
	 * roomName, teacherName, courseName and dateName are switches: 0 turns off the random room,
	 * teacher and subject suffixes and the date tag in ids.
	 */
	private int roomName;
	private int teacherName;
	private int courseName;
	private int dateName;

	/**
	 * Built from distributionNrDepartementByFormationList; ids "1".."max".
	 */
	private DistributionGenerator[] distributionNrDepartementByFormationDG;

	/**
	 * Formats the current time as day, month, two-digit year, then hour, minute and second, each
	 * on two digits, giving a 12-character string; it comes from the clock, not the seed.
	 */
	public String dateGeneratorID() {

		// Obtenir la date actuelle
		Date date = new Date();
		// Formatage de la date
		SimpleDateFormat formater1 = new SimpleDateFormat("ddMMyy");
		SimpleDateFormat formater2 = new SimpleDateFormat("HHmmss");

		String date_formated1 = formater1.format(date).toString();
		String date_formated2 = formater2.format(date).toString();

		String finalDate = date_formated1 + date_formated2;

		return finalDate;
	}

	/**
	 * Returns count id suffixes, each starting with "-" so it can be appended to a course id. When
	 * courseName is 0 it returns a one-element array holding "", which still serves because
	 * callers pick a random index of the array.
	 */
	public String[] nameSubjects(int count) {

		if(this.courseName == 0) {
			return new String[] {""};
		}

		String[] subjects = new String[count];

		// Base de mots pour générer de façon aléatoire
		String[] baseSubjects = {
				"Mathematiques", "Fran\u00e7ais", "Histoire", "Geographie", "Sciences", "Physique", "Chimie", "Biologie",
				"Informatique", "Anglais", "Espagnol", "Allemand", "Musique", "Arts-plastiques", "\u00c9ducation-physique",
				"Philosophie", "\u00c9conomie", "Droit", "Psychologie", "Sociologie", "Anthropologie",
				"Litterature", "The\u00e2tre", "Cinema", "Journalisme",

				// Sciences
				"Geologie", "Astronomie", "Astrophysique", "Meteorologie", "\u00c9cologie", "Botanique", "Zoologie",
				"Sante-publique", "Medecine", "Dentisterie", "Pharmacie", "Nursing", "Ingenierie",
				"Architecture", "Urbanisme", "Genie-civil", "\u00c9lectrotechnique", "Mecanique",
				"Chimie-industrielle", "Informatique-de-gestion", "Reseaux-informatiques", "Securite-informatique",
				"Intelligence-artificielle", "Robotique", "\u00c9lectronique", "Telecommunications", "Biotechnologie",
				"Ingenierie-genetique",

				// Commerces
				"Marketing", "Management", "Comptabilite", "Finance", "Ressources-humaines",
				"Commerce-international", "Logistique", "Tourisme", "H\u00f4tellerie", "Restauration", "Cuisine",
				"P\u00e2tisserie", "Boulangerie",

				// Art
				"Couture", "Design-de-mode", "Coiffure", "Esthetique", "Photographie", "Design-graphique",
				"Architecture-d-interieur", "Joaillerie", "Horlogerie", "Sculpture", "Peinture", "Dessin", "Danse",

				// Santé
				"Therapie-physique", "Psychiatrie", "Psychologie-clinique", "Orthophonie", "Orthoptie",
				"Kinesitherapie", "Soins-infirmiers", "Physiotherapie", "Osteopathie", "Chiropractie", "Podologie",
				"Pharmacie-clinique",

				// Éducation
				"\u00c9ducation-specialisee", "\u00c9ducation-de-l-enfance", "\u00c9ducation-physique-adaptee", "Orthopedagogie",
				"Enseignement-prescolaire", "Enseignement-primaire", "Enseignement-secondaire",
				"Enseignement-superieur", "Formation-professionnelle", "Sciences-de-l-education",
				"Didactique-des-langues",

				// Arts et Langues
				"Traduction", "Interpretation", "Linguistique", "Philologie", "Communication",
				"Relations-publiques", "Cinema-d-animation", "Game-design", "Scenarisation", "Journalisme-sportif",

				// Autres sciences humaines
				"Histoire-de-l-art", "Archeologie", "Theologie", "Religions-comparees", "\u00c9thique", "\u00c9tudes-de-genre",
				"\u00c9tudes-autochtones", "Langues-et-litteratures-etrangeres", "Langues-mortes", "Litterature-comparee",
				"\u00c9tudes-medievales", "\u00c9tudes-renaissance", "\u00c9tudes-classiques",

				// Études Régionales
				"\u00c9tudes-asiatiques", "\u00c9tudes-africaines", "\u00c9tudes-moyen-orientales", "\u00c9tudes-nordiques",
				"\u00c9tudes-russes", "\u00c9tudes-latino-americaines", "\u00c9tudes-europeennes", "\u00c9tudes-americaines",
				"\u00c9tudes-oceaniennes", "\u00c9tudes-internationales",

				// Sciences Sociales
				"Sciences-politiques", "Diplomatie", "Relations-internationales", "Affaires-publiques",
				"Developpement-international", "\u00c9conomie-politique",

				// Sciences Environnementales
				"Science-de-l-environnement", "Sciences-de-la-terre", "Sciences-de-l-atmosphere",
				"Sciences-oceaniques", "Sciences-de-l-espace",

				// Autres Sciences
				"Sciences-de-l-energie", "Sciences-des-materiaux", "Sciences-alimentaires", "Sciences-du-sport",

				"Sciences-cognitives", "Neurosciences", "Psychologie-sociale", "Psychologie-du-travail",
				"Psychologie-de-la-sante", "Psychologie-de-l-education", "Psychologie-du-developpement",
				"Psychologie-clinique", "Psychologie-cognitive", "Psychologie-experimentale" };

		// Générer aléatoirement count noms
		Random r = new Random(generalRand.nextInt());
		for (int i = 0; i < count; i++) {
			// rt is drawn on every pass even when the single-word form is chosen, so each name
			// always takes two draws from r.
			int rt = (r.nextInt(baseSubjects.length) + i) % baseSubjects.length;
			boolean u = r.nextBoolean();
			if (u) {
				// The first word cycles through the list by position and the number i+1 keeps
				// entries distinct; e.g. i = 2 gives "-Histoire-3", or "-Histoire-Physique-3" when
				// rt is 5.
				subjects[i] = "-" + baseSubjects[i % baseSubjects.length] + "-" + (i + 1);

			} else {
				subjects[i] = "-" + baseSubjects[i % baseSubjects.length] + "-"
						+ baseSubjects[rt] + "-" + (i + 1);
			}

		}

		return subjects;
	}

	/**
	 * Returns count suffixes made of two first names, each taken from the female or male list by a
	 * coin flip, e.g. "-Emma-Liam"; when teacherName is 0 every entry is "". Names can repeat, so
	 * ids built from them stay distinct through their numeric suffix alone.
	 */
	public String[] nameTeachers(int count) {
		
		if(this.teacherName == 0) {
			return IntStream.range(0, count).mapToObj(u -> "").toArray(String[]::new);
		}
		String[] nameTeachers = new String[count];

		// Base de prénoms, deux sont tirés à la suite pour chaque nom
		String[] baseTeachersM = {

				"Liam", "Noah", "Ethan", "Mason", "Logan", "Oliver", "Elijah", "Aiden", "James", "Benjamin",
				"Henry", "Alexander", "William", "Michael", "Daniel", "Joseph", "Matthew", "Jackson", "David",
				"Samuel", "Andrew", "Joseph", "John", "Anthony", "Isaac", "Christopher", "Joshua", "Wyatt",
				"Gabriel", "Dylan", "Caleb", "Ryan", "Nicholas", "Christian", "Luke", "Jack", "Owen", "Eli",
				"Connor", "Aaron", "Jeremiah", "Julian", "Nathan", "Hunter", "Cameron", "Levi", "Isaiah",
				"Thomas", "Charles", "Jose", "Ezra", "Hudson", "Adrian", "Robert", "Colton", "Jordan",
				"Brayden", "Dominic", "Xavier", "Jaxon", "Landon", "Sebastian", "Kevin", "Evan", "Cooper",
				"Ayden", "Gavin", "Blake", "Leo", "Lincoln", "Nolan", "Parker", "Adam", "Zachary", "Chase",
				"Ian", "Carson", "Bentley", "Jason", "Jose", "Nathaniel", "Declan", "Riley", "Austin", "Max",
				"Wesley", "Brian", "Silas", "Robert", "Antonio", "Diego", "Richard", "Victor", "Timothy",
				"Lincoln", "Felix", "Hector", "Seth", "Marshall", "Kingston", "Malachi", "Bryson", "Emmett",
				"Tucker", "Abel", "Bennett", "Cayden", "Graham", "Dexter", "Kai", "Remington", "Zane", "August",
				"Keegan", "Preston", "Kaden", "Amir", "Waylon", "Cohen", "Rylan", "Gunner", "Jake", "Rhett",
				"Malik", "Tanner", "Travis", "Beckett", "Jett", "Walter", "Corbin", "Drew", "Landen", "Lane",
				"Alec", "Alex", "Dane", "Ruben", "Emery", "Zander", "Ricardo", "Derrick", "Ernesto", "Pedro",
				"Knox", "Jaylen", "Gregory", "Andy", "Chance", "Enzo", "Trevor" };

		String[] baseTeachersF = { "Olivia", "Emma", "Charlotte", "Sophia", "Ava", "Mia", "Isabella", "Zoe", "Lily",
				"Grace", "Emily", "Madelyn", "Aubrey", "Adalyn", "Madison", "Chloe", "Harper", "Abigail",
				"Layla", "Avery", "Ella", "Scarlett", "Mila", "Aria", "Riley", "Kaylee", "Ellie", "Arianna",
				"Hailey", "Nora", "Addison", "Brooklyn", "Hannah", "Mila", "Lila", "Leah", "Zoey", "Sofia",
				"Victoria", "Camila", "Penelope", "Paisley", "Lillian", "Stella", "Nova", "Maya", "Aurora",
				"Hazel", "Kinsley", "Emilia", "Everly", "Willow", "Gianna", "Caroline", "Valentina", "Ruby",
				"Eva", "Natalia", "Kennedy", "Alice", "Reagan", "Clara", "Eleanor", "Violet", "Liliana", "Grace",
				"Adeline", "Cora", "Haley", "Madelyn", "Brianna", "Jade", "Ivy", "Serena", "Vivian", "Katherine",
				"Luna", "Cecilia", "Alexa", "Ariana", "Layla", "Nevaeh", "Lucy", "Sophie", "Sarah", "Makayla",
				"Annabelle", "Jasmine", "Audrey", "Lea", "Zara", "Mackenzie", "Nina", "Zuri", "Mariana",
				"Juliana", "Bailey", "Leila", "Ryann", "Adaline", "Reese", "Tessa", "Elise", "Alexis", "Iris",
				"Esther", "Lila", "Amira", "Lucia", "Dalia", "Alessia", "Selena", "Emery", "Elliot", "Nia",
				"Aileen", "Melina", "Ada", "Daisy", "Freya", "June", "Holly", "Giselle", "Jolie", "Elaina",
				"Mabel", "Genevieve", "Kate", "Catalina", "Elisa", "Lara", "Angelina", "Malia", "Cassidy",
				"Laura", "Anaya", "Jayda", "Alani", "Charley", "Kelsey", "Nola", "Nalani", "Hana", "Noemi",
				"Tori", "Briar", "Francis", "Karina", "Amina", "Amara" };

		// Générer aléatoirement count noms
		Random r = new Random(generalRand.nextInt());
		for (int i = 0; i < count; i++) {
			// Both list indexes are drawn before the coin, so each half of a name takes the same
			// three draws whichever list wins.
			int rf = (r.nextInt(baseTeachersF.length) + i) % baseTeachersF.length;
			int rm = (r.nextInt(baseTeachersM.length) + i) % baseTeachersM.length;

			if (r.nextBoolean()) {
				nameTeachers[i] = "-" + baseTeachersF[rf];
			} else {
				nameTeachers[i] = "-" + baseTeachersM[rm];
			}

			rf = (r.nextInt(baseTeachersF.length) + i) % baseTeachersF.length;
			rm = (r.nextInt(baseTeachersM.length) + i) % baseTeachersM.length;

			if (r.nextBoolean()) {
				nameTeachers[i] += "-" + baseTeachersF[rf];
			} else {
				nameTeachers[i] += "-" + baseTeachersM[rm];
			}

		}

		return nameTeachers;
	}

	/**
	 * Parses the XML configuration into the fields above; getElementsByTagName searches the whole
	 * document, so single-valued settings take the first matching element. Cross-checks throw
	 * HandledException, and every failure, including a missing element or attribute, ends up
	 * wrapped in IllegalArgumentException after a console message.
	 */
	public void readConfigFile(File file) {
		try {

			// Creating a DocumentBuilderFactory object
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// No external entities or DTDs are loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// Creating a DocumentBuilder object
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parsing the XML file
			Document document = builder.parse(file);
			// normalize the XML structure
			document.getDocumentElement().normalize();

			// read leria root node
			Element root = document.getDocumentElement();

			// slots
			NodeList slots = root.getElementsByTagName("slots");
			nrSlots = Integer.parseInt(slots.item(0).getTextContent());
			// days
			NodeList days = root.getElementsByTagName("days");
			nrDays = Integer.parseInt(days.item(0).getTextContent());

			// allowedSlots and name them
			NodeList allowedSlots = root.getElementsByTagName("allowedslot");

			// repas
			NodeList repas = root.getElementsByTagName("repas");
			// need and perGroupOrFormation must both be integer attributes of the first repas
			// element.
			repasNeed = Integer.parseInt(repas.item(0).getAttributes().getNamedItem("need").getNodeValue());
			repasGroupOrFormation = Integer
					.parseInt(repas.item(0).getAttributes().getNamedItem("perGroupOrFormation").getNodeValue());

			this.allowedSlotsName = new ArrayList<>();

			this.allowed_slots_str = new HashMap<>();
			this.nameAllowedSlotsDuration = new HashMap<>();
			this.durationNameAllowedSlots = new HashMap<>();
			for (int i = 0; i < allowedSlots.getLength(); i++) {

				this.allowedSlotsName.add(allowedSlots.item(i).getAttributes().getNamedItem("name").getNodeValue().toString());
				String aws;
				// A value containing ':' is read as min:step:max and expanded; "480:60:600" yields
				// "480,540,600". Values grow by the step until one reaches or passes max, and that
				// last value is kept.
				if (allowedSlots.item(i).getTextContent().contains(":")) {

					// format min:pas:max
					String[] g = allowedSlots.item(i).getTextContent().split(":");
					
					
					aws = "";
					int min = Integer.parseInt(g[0]);
					int max = Integer.parseInt(g[2]);
					int val = Integer.parseInt(g[1]);
					
					
					int temoin = min;
					aws += min + ",";

					while (temoin < max) {
						temoin += val;
						aws += temoin + ",";
					}

					// Drops the trailing comma the loop leaves.
					aws = aws.substring(0, aws.length() - 1);

					
				}else {
					aws = allowedSlots.item(i).getTextContent();
				}
				this.allowed_slots_str.put(allowedSlots.item(i).getAttributes().getNamedItem("name").getNodeValue().toString(),
						aws);
				this.nameAllowedSlotsDuration.put(allowedSlots.item(i).getAttributes().getNamedItem("name").getNodeValue().toString(),
						Integer.parseInt(allowedSlots.item(i).getAttributes().getNamedItem("duration").getNodeValue()));

				this.durationNameAllowedSlots.put(
						Integer.parseInt(allowedSlots.item(i).getAttributes().getNamedItem("duration").getNodeValue()),
						allowedSlots.item(i).getAttributes().getNamedItem("name").getNodeValue().toString());
			}

			// nrFormations & nameFormations
			NodeList formationss = root.getElementsByTagName("formations");
			nrFormations = Integer.parseInt(formationss.item(0).getAttributes().getNamedItem("nrFormations").getNodeValue().toString());
			// Matches weighted entries {name:weight}; group 1 is the name (word characters with an
			// optional hyphenated part) and group 2 the decimal weight, so "{L1:0.5}" gives "L1"
			// and "0.5". The same pattern is reused for departments, department counts and the
			// other weighted tables.
			Pattern pattern = Pattern.compile("\\{(\\d*\\w*\\-*\\d*\\w*):(\\d*\\.?\\d*)\\}");
			Matcher m = pattern.matcher(formationss.item(0).getTextContent());
			this.nameFormations = new ArrayList<>();
			this.distributionFormations = new HashMap<>();
			this.formationDiscret = new HashMap<>();
			// k numbers formations in the order they appear, defining formationDiscret.
			int k = 0;
			while (m.find()) {
				this.distributionFormations.put(m.group(1), Double.parseDouble(m.group(2)));
				this.nameFormations.add(m.group(1));
				formationDiscret.put(m.group(1), k);
				k++;
			}

			// departements & nameDepartements
			NodeList departementss = root.getElementsByTagName("departements");
			// Counts comma-separated pieces of the raw text, so "{A:0.5},{B:0.5}" counts 2
			// independently of the regex matches.
			this.nrDepartements = departementss.item(0).getTextContent().split(",").length;
			m = pattern.matcher(departementss.item(0).getTextContent());
			this.nameDepartements = new ArrayList<>();
			this.distributionDepartements = new HashMap<>();
			while (m.find()) {
				this.distributionDepartements.put(m.group(1), Double.parseDouble(m.group(2)));
				this.nameDepartements.add(m.group(1));
			}

			// distributionNrDepartementByFormation
			NodeList nrDepartements = root.getElementsByTagName("nrDepartement");
			// First pass finds the highest department count named by any formation so every list
			// below gets the same length; here group 1 must be an integer.
			int maxDepartement = -1000;
			this.distributionNrDepartementByFormationList = new ArrayList<>();
			for (int i = 0; i < nrDepartements.getLength(); i++) {
				m = pattern.matcher(nrDepartements.item(i).getTextContent());
				while (m.find()) {
					int val = Integer.parseInt(m.group(1));
					maxDepartement = Math.max(val, maxDepartement);
				}
			}

			// Second pass writes each weight at position count-1 and leaves the rest 0.0; with a
			// maximum of 3, "{1:0.7},{3:0.3}" becomes [0.7, 0.0, 0.3].
			for (int i = 0; i < nrDepartements.getLength(); i++) {
				m = pattern.matcher(nrDepartements.item(i).getTextContent());

				ArrayList<Double> tmp = new ArrayList<>();
				ArrayList<Integer> tmp1 = new ArrayList<>();
				ArrayList<Double> tmp2 = new ArrayList<>();
				while (m.find()) {
					int val = Integer.parseInt(m.group(1));
					maxDepartement = Math.max(val, maxDepartement);
					tmp.add(Double.parseDouble(m.group(2)));
					tmp1.add(val);
				}

				for (int j = 0; j < maxDepartement; j++) {
					tmp2.add(0.0);
				}

				for (int j = 0; j < tmp.size(); j++) {
					tmp2.set(tmp1.get(j) - 1, tmp.get(j));
				}

				this.distributionNrDepartementByFormationList.add(tmp2);

			}

			// Only the number of nrDepartement elements is compared with the formations; element i
			// is taken to belong to the i-th formation name.
			if (nrDepartements.getLength() != this.nameFormations.size()) {
				throw new HandledException("ExceptionValue", "Number of different departements ("
						+ nrDepartements.getLength() + ") by formations(" + this.nameFormations.size() + ") is false or invalid");
			}
			// No formation may allow a department count larger than the number of departments
			// declared.
			if (this.nrDepartements < maxDepartement) {
				throw new HandledException("ExceptionValue", "Number of this.nrDepartements " + this.nrDepartements
						+ " is minus then number of departement needed by formations :" + maxDepartement);
			}

			// distributionHoraires
			NodeList distributionHoraires = root.getElementsByTagName("distributionHoraire");
			this.formationDistributionHoraire = new HashMap<>();
			// Each distributionHoraire element gives, for its etape, a weight per slot name;
			// unknown slot names are rejected.
			for (int i = 0; i < distributionHoraires.getLength(); i++) {
				String idEtape = distributionHoraires.item(i).getAttributes().getNamedItem("etape").getNodeValue().toString();
				m = pattern.matcher(distributionHoraires.item(i).getTextContent());
				HashMap<String, Double> tmp = new HashMap<>();
				while (m.find()) {
					tmp.put(m.group(1), Double.parseDouble(m.group(2)));
					if (!this.allowedSlotsName.contains(m.group(1))) {
						throw new HandledException("ExceptionIdSlotDontExist ",
								m.group(1) + " don't exist in allowedSlotsName " + this.allowedSlotsName
										+ " in distributionHoraires for etape " + idEtape);
					}
				}

				this.formationDistributionHoraire.put(idEtape, tmp);
			}

			if (distributionHoraires.getLength() != this.nameFormations.size()) {
				throw new HandledException("ExceptionValue",
						"Number of different horaire by formations is false or invalid");
			}

			// max capacity by room type
			NodeList headcounts = root.getElementsByTagName("headcount");
			// Only headcountCM, headcountTD and headcountTP are read; other names are ignored and
			// a missing one leaves its field at 0.
			for (int i = 0; i < headcounts.getLength(); i++) {
				if (headcounts.item(i).getAttributes().getNamedItem("name").getNodeValue().equals("headcountCM")) {
					this.MAX_HEAD_COUNT_CM = Integer
							.parseInt(headcounts.item(i).getAttributes().getNamedItem("value").getNodeValue());
				}
				if (headcounts.item(i).getAttributes().getNamedItem("name").getNodeValue().equals("headcountTD")) {
					this.MAX_HEAD_COUNT_TD = Integer
							.parseInt(headcounts.item(i).getAttributes().getNamedItem("value").getNodeValue());
				}
				if (headcounts.item(i).getAttributes().getNamedItem("name").getNodeValue().equals("headcountTP")) {
					this.MAX_HEAD_COUNT_TP = Integer
							.parseInt(headcounts.item(i).getAttributes().getNamedItem("value").getNodeValue());
				}
			}

			// part-type
			NodeList part_types = root.getElementsByTagName("part-type");
			this.partType = new ArrayList<>();
			this.typePartDiscret = new HashMap<>();
			String[] part_typesSTR = part_types.item(0).getTextContent().split(",");
			for (int i = 0; i < part_typesSTR.length; i++) {

				this.partType.add(part_typesSTR[i]);
				this.typePartDiscret.put(part_typesSTR[i], i);
			}

			// composition

			NodeList part_compositions = root.getElementsByTagName("composition");
			// Each composition has a name, used in the weight tables, and a value of part types
			// joined by '-', which is split into the part types of a course.
			this.mergedDecompositionParts = new ArrayList<>();
			this.nameParts = new ArrayList<>();
			this.nameToValuePartComposition = new HashMap<>();
			this.justNameToValuePartComposition = new ArrayList<>();
			this.formation_probabilityOfAnyParts = new HashMap<>();
			for (int i = 0; i < part_compositions.getLength(); i++) {

				this.nameParts.add(
						part_compositions.item(i).getAttributes().getNamedItem("value").getNodeValue());

				ArrayList<String> tmp = Arrays.stream(part_compositions.item(i).getAttributes()
						.getNamedItem("value").getNodeValue().split("-"))
						.collect(Collectors.toCollection(ArrayList::new));

				this.mergedDecompositionParts.add(tmp);

				justNameToValuePartComposition.add(part_compositions.item(i).getAttributes().getNamedItem("name")
						.getNodeValue());

				this.nameToValuePartComposition.put(
						part_compositions.item(i).getAttributes().getNamedItem("name").getNodeValue(),
						part_compositions.item(i).getAttributes().getNamedItem("value").getNodeValue());
			}

			formation_probabilityOfAnyParts = new HashMap<>();

			// Tag matching is exact, so this takes distribution elements and not
			// distributionHoraire or distributionWeek.
			NodeList formation_compositions = root.getElementsByTagName("distribution");

			for (int i = 0; i < formation_compositions.getLength(); i++) {

				HashMap<String, Double> tmp = new HashMap<>();

				String idEtape = formation_compositions.item(i).getAttributes().getNamedItem("etape").getNodeValue();

				m = pattern.matcher(formation_compositions.item(i).getTextContent());

				while (m.find()) {

					tmp.put(m.group(1), Double.parseDouble(m.group(2)));

					if (!this.justNameToValuePartComposition.contains(m.group(1))) {
						throw new HandledException("ExceptionIdCompositionPartDontExist ",
								m.group(1) + " don't exist in composition parts "
										+ this.justNameToValuePartComposition
										+ " in formation-composition for etape " + idEtape);
					}
				}

				this.formation_probabilityOfAnyParts.put(idEtape, tmp);
			}

			NodeList haveParent = root.getElementsByTagName("haveParent");
			// Comma list of part types that may take a parent.
			this.partAutoriseParent = Arrays.stream(haveParent.item(0).getTextContent().split(","))
					.collect(Collectors.toCollection(ArrayList::new));

			// roomType
			NodeList roomType = root.getElementsByTagName("roomType");
			this.roomTypeDistribution = new HashMap<>();
			this.roomTypeNumber = new HashMap<>();
			this.roomTypeName = new ArrayList<>();
			// nrRooms is either "auto:<saturation>" or a plain integer; auto leaves nrRooms at 0
			// until createRoomsV2 computes it.
			String roomParsed = roomType.item(0).getAttributes().getNamedItem("nrRooms").getNodeValue();
			if (roomParsed.contains("auto")) {
				this.saturationRooms = Double.parseDouble(roomParsed.split(":")[1]);
				this.nrRooms = 0;
				this.isAutoRooms = true;
			} else {
				this.nrRooms = Integer.parseInt(roomParsed);
				this.saturationRooms = 1.0;
				this.isAutoRooms = false;
			}

			m = pattern.matcher(roomType.item(0).getTextContent());

			while (m.find()) {

				this.roomTypeName.add(m.group(1));
				double d = Double.parseDouble(m.group(2));
				// valeur < 1 : probabilité, sinon nombre de salles
				if (d < 1.0) {

					// Values below 1.0 are probabilities for randomly typed rooms; others are a
					// fixed number of rooms of that type, used by createRooms.
					this.roomTypeDistribution.put(m.group(1), d);

				} else {

					this.roomTypeNumber.put(m.group(1), d);
				}

			}

			// distribution room
			this.typeRoomDiscret = new HashMap<>();
			this.capacityTypeOfRoomsDistribution = new ArrayList<>();
			this.capacityTypeOfRooms = new ArrayList<>();
			// Matches {[a,b]:weight}; group 1 keeps the brackets and the weight must contain a
			// dot.
			Pattern patternP2 = Pattern.compile("\\{(\\[\\d*\\w*\\,\\d*\\w*\\]):(\\d*\\.\\d*)\\}");

			NodeList paramNodes = root.getElementsByTagName("roomSize");
			// With roomSize present, each room element gives its type's capacity intervals;
			// without it, each roomType gets a single interval [-1,-1] with weight 1.
			if (paramNodes.getLength() > 0) {

				// Searches the whole document for room elements, and their order defines
				// typeRoomDiscret.
				NodeList roomSize = root.getElementsByTagName("room");

				for (int i = 0; i < roomSize.getLength(); i++) {
					this.typeRoomDiscret.put(roomSize.item(i).getAttributes().getNamedItem("type").getNodeValue(), i);

					ArrayList<Double> tmpDistrib = new ArrayList<>();
					ArrayList<ArrayList<Integer>> capacity = new ArrayList<>();
					m = patternP2.matcher(roomSize.item(i).getTextContent());

					while (m.find()) {

						tmpDistrib.add(Double.parseDouble(m.group(2)));

						capacity.add(Arrays.stream(m.group(1).replace("[", "").replace("]", "").split(","))
								.map(v -> Integer.parseInt(v)).collect(Collectors.toCollection(ArrayList::new)));

						// Interval keys like "[10,30]" are stored beside type names; the room
						// builders look up by type name and do not see them.
						this.roomTypeDistribution.put(m.group(1), Double.parseDouble(m.group(2)));
					}

					this.capacityTypeOfRoomsDistribution.add(tmpDistrib);
					this.capacityTypeOfRooms.add(capacity);
				}
			} else {
				k = 0;
				for (String name : this.roomTypeName) {

					this.typeRoomDiscret.put(name, k);
					ArrayList<Double> tmpDistrib = new ArrayList<>();
					ArrayList<ArrayList<Integer>> capacity = new ArrayList<>();
					tmpDistrib.add(1.0);

					// With [-1,-1] the size draw is nextInt(1) + (-1), so every room of such a
					// type gets capacity -1.
					capacity.add(Arrays.stream(new int[] { -1, -1 }).boxed()
							.collect(Collectors.toCollection(ArrayList::new)));

					this.roomTypeDistribution.put("-1,-1", 1.0);

					this.capacityTypeOfRoomsDistribution.add(tmpDistrib);
					this.capacityTypeOfRooms.add(capacity);
					k++;
				}

			}

			// teachers & auto or not
			NodeList teachers = root.getElementsByTagName("teachers");
			// Spaces are removed first, so "auto : 0.5" parses like "auto:0.5".
			String teacherParsed = teachers.item(0).getTextContent().replace(" ", "");
			if (teacherParsed.contains("auto")) {
				this.saturationTeachers = Double.parseDouble(teacherParsed.split(":")[1]);
				this.nrTeachers = 0;
				this.isAutoTeachers = true;
			} else {
				this.nrTeachers = Integer.parseInt(teacherParsed);
				this.saturationTeachers = 1.0;
				this.isAutoTeachers = false;

			}

			this.formationIntervallesNrCoursesDistribution = new HashMap<>();
			NodeList coursess = root.getElementsByTagName("course");
			// Each course element lists, for its etape, weighted "[min,max]" intervals for the
			// number of courses.
			for (int i = 0; i < coursess.getLength(); i++) {
				String etape = coursess.item(i).getAttributes().getNamedItem("etape").getNodeValue();

				m = patternP2.matcher(coursess.item(i).getTextContent());

				HashMap<String, Double> tmp = new HashMap<>();

				while (m.find()) {

					tmp.put(m.group(1), Double.parseDouble(m.group(2)));
				}

				this.formationIntervallesNrCoursesDistribution.put(etape, tmp);

			}

			NodeList formationNrWeekss = root.getElementsByTagName("distributionWeek");

			this.formationNrWeeks = new HashMap<>();
			// Starts far below any real value so the maximum over distributionWeek elements wins;
			// with no element it stays -1000.
			this.nrWeeks = -1000;
			for (int i = 0; i < formationNrWeekss.getLength(); i++) {

				String etape = formationNrWeekss.item(i).getAttributes().getNamedItem("etape").getNodeValue();

				int v = Integer.parseInt(formationNrWeekss.item(i).getTextContent());
				this.nrWeeks = Math.max(v, this.nrWeeks);

				this.formationNrWeeks.put(etape, v);
			}

			// Child nodes include whitespace text nodes, hence the element-type check below.
			NodeList departementCommuns = root.getElementsByTagName("departement-commun").item(0).getChildNodes();

			this.departement_commun = new HashMap<>();
			this.departement_communNrCourse = new HashMap<>();
			this.departement_communProbability = new HashMap<>();
			for (int i = 0; i < departementCommuns.getLength(); i++) {

				if (departementCommuns.item(i).getNodeType() == Node.ELEMENT_NODE) {

					String id = departementCommuns.item(i).getAttributes().getNamedItem("id").getNodeValue().toString();

					int nrCours = Integer.parseInt(
							departementCommuns.item(i).getAttributes().getNamedItem("nrCours").getNodeValue().toString());

					double proba = Double.parseDouble(departementCommuns.item(i).getAttributes()
							.getNamedItem("probability").getNodeValue().toString());

					m = pattern.matcher(departementCommuns.item(i).getTextContent());

					HashMap<String, Double> tmp3 = new HashMap<>();

					while (m.find()) {

						tmp3.put(m.group(1), Double.parseDouble(m.group(2)));

					}

					// The same id may appear several times; each occurrence appends one
					// configuration to the three parallel lists.
					if (!this.departement_commun.containsKey(id)) {
						ArrayList<Double> tmp = new ArrayList<>();
						tmp.add(proba);
						this.departement_communProbability.put(id, tmp);

						ArrayList<Integer> tmp2 = new ArrayList<>();
						tmp2.add(nrCours);
						this.departement_communNrCourse.put(id, tmp2);

						ArrayList<HashMap<String, Double>> tmp4 = new ArrayList<>();
						tmp4.add(tmp3);
						this.departement_commun.put(id, tmp4);
					} else {

						this.departement_communProbability.get(id).add(proba);
						this.departement_communNrCourse.get(id).add(nrCours);
						this.departement_commun.get(id).add(tmp3);
					}

				}
			}

			this.partDimensionTeachers = new HashMap<>();
			this.partDimensionRooms = new HashMap<>();
			this.partDimensionProbability = new HashMap<>();
			this.partDimensionRoomTeacher = new HashMap<>();

			// Same layout as departement-commun: repeated ids append alternatives with their
			// teacher count, room count and weight.
			NodeList partDimensions = root.getElementsByTagName("part-dimension").item(0).getChildNodes();

			for (int i = 0; i < partDimensions.getLength(); i++) {

				if (partDimensions.item(i).getNodeType() == Node.ELEMENT_NODE) {

					String id = partDimensions.item(i).getAttributes().getNamedItem("id").getNodeValue().toString();

					int nrTeachers = Integer.parseInt(
							partDimensions.item(i).getAttributes().getNamedItem("nrTeachers").getNodeValue().toString());

					int nrRooms = Integer
							.parseInt(partDimensions.item(i).getAttributes().getNamedItem("nrRooms").getNodeValue().toString());

					double proba = Double.parseDouble(
							partDimensions.item(i).getAttributes().getNamedItem("probability").getNodeValue().toString());

					if (!this.partDimensionProbability.containsKey(id)) {
						ArrayList<Double> tmp = new ArrayList<>();
						tmp.add(proba);
						this.partDimensionProbability.put(id, tmp);

						ArrayList<Integer> tmp2 = new ArrayList<>();
						tmp2.add(nrTeachers);
						this.partDimensionTeachers.put(id, tmp2);

						ArrayList<Integer> tmp3 = new ArrayList<>();
						tmp3.add(nrRooms);
						this.partDimensionRooms.put(id, tmp3);

						ArrayList<dimensionPart> tmp4 = new ArrayList<>();
						dimensionPart dp = new dimensionPart(nrTeachers, nrRooms);
						tmp4.add(dp);
						partDimensionRoomTeacher.put(id, tmp4);
					} else {

						this.partDimensionProbability.get(id).add(proba);
						this.partDimensionTeachers.get(id).add(nrTeachers);
						this.partDimensionRooms.get(id).add(nrRooms);
						dimensionPart dp = new dimensionPart(nrTeachers, nrRooms);
						partDimensionRoomTeacher.get(id).add(dp);
					}
				}
			}

			// Nested departement/etape elements give a composition table per department and etape.
			Element departementComposition = (Element) root.getElementsByTagName("departement-composition").item(0);

			NodeList departementComposition_departements = departementComposition.getElementsByTagName("departement");

			this.departementCompositions = new HashMap<>();
			for (int i = 0; i < departementComposition_departements.getLength(); i++) {

				String id = departementComposition_departements.item(i).getAttributes().getNamedItem("id").getNodeValue()
						.toString();

				Element e = (Element) departementComposition_departements.item(i);

				NodeList nl = e.getElementsByTagName("etape");

				HashMap<String, HashMap<String, Double>> nlTmp = new HashMap<>();
				for (int j = 0; j < nl.getLength(); j++) {

					String idJ = nl.item(j).getAttributes().getNamedItem("id").getNodeValue().toString();

					m = pattern.matcher(nl.item(j).getTextContent());
					HashMap<String, Double> tmp = new HashMap<>();
					while (m.find()) {

						tmp.put(m.group(1), Double.parseDouble(m.group(2)));

					}
					nlTmp.put(idJ, tmp);
				}

				this.departementCompositions.put(id, nlTmp);
			}

			NodeList formationRoomss = root.getElementsByTagName("allowedRooms");

			// Matches {partType:[type1,type2]}; group 2 is split on commas into the allowed room
			// types.
			Pattern pattern3 = Pattern.compile("\\{(\\w+):\\[([\\w+\\-*\\d*,?]+)\\]\\}");

			this.formationsRooms = new HashMap<>();

			for (int i = 0; i < formationRoomss.getLength(); i++) {

				String id = formationRoomss.item(i).getAttributes().getNamedItem("etape").getNodeValue().toString();

				m = pattern3.matcher(formationRoomss.item(i).getTextContent());

				HashMap<String, ArrayList<String>> tmp = new HashMap<>();

				while (m.find()) {
					String[] res = m.group(2).split(",");
					tmp.put(m.group(1),
							Arrays.stream(res).collect(Collectors.toCollection(ArrayList::new)));
				}

				formationsRooms.put(id, tmp);
			}

			this.departementRooms = new HashMap<>();

			// Matches {partType:count:[types]:probability}; count may be negative, and -1 means
			// allowedRoomsToPart does not trim the selection.
			pattern3 = Pattern.compile("\\{(\\w+\\d*):(-?\\d+):\\[([\\w+\\-*\\d*,?]+)\\]:(\\d*.\\d*)\\}");

			Element departementRoom = (Element) root.getElementsByTagName("departement-rooms").item(0);

			NodeList departementRoomss = departementRoom.getElementsByTagName("departement");

			for (int i = 0; i < departementRoomss.getLength(); i++) {

				String idDpt = departementRoomss.item(i).getAttributes().getNamedItem("id").getNodeValue().toString();

				Element dptEtape = (Element) departementRoomss.item(i);

				NodeList dptEtapes = dptEtape.getElementsByTagName("etape");

				HashMap<String, ArrayList<departementRoomSpecify>> tmp = new HashMap<>();

				for (int j = 0; j < dptEtapes.getLength(); j++) {

					String idEtape = dptEtapes.item(j).getAttributes().getNamedItem("id").getNodeValue().toString();

					m = pattern3.matcher(dptEtapes.item(j).getTextContent());

					ArrayList<departementRoomSpecify> strTmp = new ArrayList<>();

					while (m.find()) {
						departementRoomSpecify dptSpc = new departementRoomSpecify(m.group(1), Integer.parseInt(m.group(2)),
								Arrays.stream(m.group(3).split(",")).collect(Collectors.toCollection(ArrayList::new)),
								Double.parseDouble(m.group(4)));

						strTmp.add(dptSpc);

					}

					tmp.put(idEtape, strTmp);

				}

				departementRooms.put(idDpt, tmp);
			}

			this.departementDistributionHorairesCourse = new HashMap<>();

			pattern3 = Pattern.compile("\\{\\[([\\w+\\-*\\d*,?]+)\\]:(\\d*.\\d*)\\}");

			Element departementHorairesCourseDepartement = (Element) root
					.getElementsByTagName("distributionHorairesCourses").item(0);

			NodeList departementHorairesCourseDpt = departementHorairesCourseDepartement
					.getElementsByTagName("distributionHorairesDepartement");

			this.horaireMinMax = new HashMap<>();

			for (int i = 0; i < departementHorairesCourseDpt.getLength(); i++) {

				Element dpt = (Element) departementHorairesCourseDpt.item(i);

				NodeList departementHorairesCourseEtape = dpt.getElementsByTagName("distributionHorairesEtape");

				String[] idsDpt;
				// A name of "*" applies the block to every department; otherwise name is a comma
				// list.
				if (departementHorairesCourseDpt.item(i).getAttributes().getNamedItem("name").getNodeValue().toString()
						.equals("*")) {

					idsDpt = this.nameDepartements.stream().toArray(String[]::new);

				} else {
					idsDpt = departementHorairesCourseDpt.item(i).getAttributes().getNamedItem("name").getNodeValue().toString()
							.split(",");
				}

				for (int j = 0; j < departementHorairesCourseEtape.getLength(); j++) {

					String[] idsEtape = departementHorairesCourseEtape.item(j).getAttributes().getNamedItem("name")
							.getNodeValue().toString().split(",");

					String[] idsModPed = departementHorairesCourseEtape.item(j).getAttributes().getNamedItem("type")
							.getNodeValue().toString().split(",");

					// pattern3 now matches {[min,max]:weight} with the interval text in group 1.
					m = pattern3.matcher(departementHorairesCourseEtape.item(j).getTextContent());

					while (m.find()) {
						Double d = Double.parseDouble(m.group(2));

						horaireMinMax.put(m.group(1), Arrays.stream(m.group(1).replace("[", "").replace("]", "").split(","))
								.map(v -> Integer.parseInt(v)).collect(Collectors.toCollection(ArrayList::new)));

						// Each interval is added to the sampler of every department × etape × part
						// type combination named by the attributes; a missing level gets a fresh
						// sampler seeded from generalRand, so the number of new leaves shifts
						// later draws.
						for (String idDpt : idsDpt) {
							for (String idEtape : idsEtape) {
								for (String idModPed : idsModPed) {

									if (departementDistributionHorairesCourse.containsKey(idDpt)) {
										if (departementDistributionHorairesCourse.get(idDpt).containsKey(idEtape)) {
											if (departementDistributionHorairesCourse.get(idDpt).get(idEtape)
													.containsKey(idModPed)) {
												departementDistributionHorairesCourse.get(idDpt).get(idEtape).get(idModPed)
														.addID(m.group(1), d);
											} else {
												DistributionGenerator distributionWeeks = new DistributionGenerator(
														generalRand.nextInt());
												distributionWeeks.addID(m.group(1), d);
												departementDistributionHorairesCourse.get(idDpt).get(idEtape)
														.put(idModPed, distributionWeeks);
											}
										} else {
											DistributionGenerator distributionWeeks = new DistributionGenerator(generalRand.nextInt());
											distributionWeeks.addID(m.group(1), d);
											HashMap<String, DistributionGenerator> modPedDistributions = new HashMap<>();
											modPedDistributions.put(idModPed, distributionWeeks);
											departementDistributionHorairesCourse.get(idDpt).put(idEtape, modPedDistributions);
										}
									} else {
										DistributionGenerator distributionWeeks = new DistributionGenerator(generalRand.nextInt());
										distributionWeeks.addID(m.group(1), d);
										HashMap<String, DistributionGenerator> modPedDistributions = new HashMap<>();
										modPedDistributions.put(idModPed, distributionWeeks);
										HashMap<String, HashMap<String, DistributionGenerator>> tmp = new HashMap<>();
										tmp.put(idEtape, modPedDistributions);
										departementDistributionHorairesCourse.put(idDpt, tmp);
									}

								}
							}
						}
					}
				}
			}

			Node roomGetDepartementxml = root.getElementsByTagName("roomGetDepartement").item(0);

			// Matches {roomType:[dpt1,dpt2]} or {roomType:[*]}.
			Pattern pattern5 = Pattern.compile("\\{([\\w+\\-?\\d*]+):\\[([\\w+\\-?\\d*\\*?\\,?]+)\\]\\}");
			m = pattern5.matcher(roomGetDepartementxml.getTextContent());
			this.roomGetDepartement = new HashMap<>();

			while (m.find()) {
				this.roomGetDepartement.put(m.group(1), Arrays.stream(m.group(2).split(","))
						.collect(Collectors.toCollection(ArrayList::new)));

			}

		} catch (Exception e) {
			System.out.println("Error while parsing configuration file");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Builds one sampler per formation index whose ids are slot durations as text, weighted by
	 * that formation's distributionHoraire table; createCourses draws a duration and maps it back
	 * to a slot name. Each formation name needs a table, else the lookup returns null and keySet
	 * throws.
	 */
	public void distributionHoraireGenerate() {

		this.distributionHoraireClass = new DistributionGenerator[this.nameFormations.size()];

		for (int i = 0; i < this.nameFormations.size(); i++) {

			DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());

			for (String j : this.formationDistributionHoraire.get(this.nameFormations.get(i)).keySet()) {

				dg.addID(this.nameAllowedSlotsDuration.get(j) + "", this.formationDistributionHoraire
						.get(this.nameFormations.get(i)).get(j));
			}

			this.distributionHoraireClass[i] = dg;
		}

	}

	/**
	 * Stores the options, seeds generalRand, parses the configuration, then builds the samplers
	 * and the courses. All samplers, including the department sampler from createDepartement, must
	 * exist before createCourses, and since each step seeds from generalRand, reordering them
	 * changes the instance produced for a given seed.
	 */
	public ValleRo(String filenameConfig, int seed, String volumeFileConfig, int roomName, int teacherName, int courseName, int dateName) {

		this.filenameConfig = filenameConfig;

		this.volumeFileConfig = volumeFileConfig;

		this.seed = seed;

		this.generalRand = new Random(this.seed);

		this.file = new File(filenameConfig);

		this.roomName = roomName;
		this.teacherName = teacherName;
		this.courseName = courseName;
		this.dateName = dateName;
		
		readConfigFile(this.file);

		this.courses = new ArrayList<>();

		// With dateName 0 ids carry no date; otherwise "-" plus the time stamp is inserted, so ids
		// differ between runs with the same seed.
		if(this.dateName == 0) {
			this.IDDate = "";
		}else {
			this.IDDate = dateGeneratorID();
			this.IDDate = "-"+this.IDDate;
		}

		generateDistributionCompositionParts();

		generateDistributionNrDepartementByFormation();

		generateDistributionDepartementCompositions();

		generateDistributionDimensionOfPart();

		createDistributionIntervalleNrCoursesForFormation();

		distributionHoraireGenerate();

		createDepartement();

		createCourses();
	}

	/**
	 * For each department and etape builds a sampler whose ids are composition values looked up
	 * from their names, so draws can be matched against nameParts directly.
	 */
	public void generateDistributionDepartementCompositions() {

		this.departementCompositionsDG = new HashMap<>();

		for (String dpt : this.departementCompositions.keySet()) {

			HashMap<String, DistributionGenerator> tmp = new HashMap<>();

			for (String etp : this.departementCompositions.get(dpt).keySet()) {

				DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());

				for (String partComp : this.departementCompositions.get(dpt).get(etp).keySet()) {

					dg.addID(this.nameToValuePartComposition.get(partComp),
							this.departementCompositions.get(dpt).get(etp).get(partComp));
				}

				tmp.put(etp, dg);
			}

			this.departementCompositionsDG.put(dpt, tmp);
		}

	}

	/**
	 * For each formation builds a sampler over composition values weighted by its distribution
	 * element; every formation name needs such an element, else get returns null and keySet
	 * throws.
	 */
	public void generateDistributionCompositionParts() {

		this.distributionForParts = new HashMap<>();

		for (int i = 0; i < this.nameFormations.size(); i++) {

			DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());

			for (String j : this.formation_probabilityOfAnyParts.get(this.nameFormations.get(i)).keySet()) {

				dg.addID(this.nameToValuePartComposition.get(j),
						this.formation_probabilityOfAnyParts.get(this.nameFormations.get(i)).get(j));
			}

			this.distributionForParts.put(this.nameFormations.get(i), dg);

		}

	}

	/**
	 * Returns the index of the first entry equal to formation, or -1; createCourses uses it to
	 * locate a drawn composition value in nameParts.
	 */
	public int convertTypeFormationToInt(final String formation, final String[] formations) {

		return IntStream
				.range(0, formations.length)

				.filter(i -> formation.equals(formations[i]))

				.findFirst()

				.orElse(-1);
	}

	/**
	 * Turns each dense weight list into a sampler with ids "1".."max", so a draw is the number of
	 * departments a formation's courses are spread over; counts not listed keep weight 0.
	 */
	public void generateDistributionNrDepartementByFormation() {

		this.distributionNrDepartementByFormationDG = new DistributionGenerator[this.distributionNrDepartementByFormationList
				.size()];
		for (int i = 0; i < this.distributionNrDepartementByFormationList.size(); i++) {
			DistributionGenerator dgg = new DistributionGenerator(generalRand.nextInt());
			for (int j = 0; j < this.distributionNrDepartementByFormationList.get(i).size(); j++) {
				dgg.addID(j + 1 + "", this.distributionNrDepartementByFormationList.get(i).get(j));
			}
			this.distributionNrDepartementByFormationDG[i] = dgg;
		}
	}

	/**
	 * Returns random weights in [0,1) for size departments; a single department gets {1.0} and
	 * takes no draw from generalRand.
	 */
	public double[] distributionArrayDpmntGenerate(int size) {

		if (size == 1) {
			return new double[] { 1.0 };
		}

		Random r = new Random(generalRand.nextInt());

		double[] distributionArrayDpmnt = new double[size];

		for (int i = 0; i < size; i++) {
			distributionArrayDpmnt[i] = r.nextDouble(1.0);
		}
		return distributionArrayDpmnt;
	}

	/**
	 * Builds a sampler pairing tn[i] with weight t[i]; tn must have at least t.length entries.
	 */
	public DistributionGenerator dbggenerator(String[] tn, double[] t) {
		DistributionGenerator dbg = new DistributionGenerator(generalRand.nextInt());
		for (int i = 0; i < t.length; i++) {
			dbg.addID(tn[i], t[i]);
		}
		return dbg;
	}

	/**
	 * Builds for each formation a sampler over its "[min,max]" course-count intervals.
	 */
	private void createDistributionIntervalleNrCoursesForFormation() {

		this.distributionFormationIntervallesNrCourses = new HashMap<>();
		for (int i = 0; i < this.nameFormations.size(); i++) {
			DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());
			for (String j : this.formationIntervallesNrCoursesDistribution.get(this.nameFormations.get(i)).keySet()) {
				dg.addID(j, this.formationIntervallesNrCoursesDistribution.get(this.nameFormations.get(i)).get(j));
			}
			this.distributionFormationIntervallesNrCourses.put(this.nameFormations.get(i), dg);
		}
	}

	/**
	 * Draws nrFormations formations; each gets shared courses from departement-commun, then
	 * regular courses up to a drawn count, each split into parts with weeks, sessions, allowed
	 * slots and a dimension. Regular courses and their parts go to courses and parts; shared
	 * courses go to courses and to the formation but get no parts here.
	 */
	public void createCourses() {

		// 100 suffixes are made once and courses pick one at random, so suffixes repeat and the
		// counter keeps ids distinct.
		String[] namesSubjects = nameSubjects(100);


		DistributionGenerator distributionTypeOfIDFormation = new DistributionGenerator(generalRand.nextInt());
		// Volume sampler seeded from generalRand; it maps a formation and composition to
		// per-part-type session values.
		CreateDistributionForVolume volumeHoraire = new CreateDistributionForVolume(this.volumeFileConfig,
				generalRand.nextInt());

		this.distributionFormations.keySet().stream()
		.forEach(i -> distributionTypeOfIDFormation.addID(i, this.distributionFormations.get(i)));

		this.parts = new Vector<>();
		this.courses = new ArrayList<>();

		this.formations = new FormationUA[this.nrFormations];

		int iform = 0;
		int icourse = 0;

		// Done before any department draw in this method; the room builders and createTeachers
		// draw from the same sampler afterwards.
		this.distributionDepartement.removeID("departement-general");

		for (int f = 0; f < this.nrFormations; f++) {

			String typeFormation = distributionTypeOfIDFormation.getRandomID();

			// e.g. "L1-f0" without a date tag; iform equals f here.
			String id = typeFormation + IDDate + "-f" + iform;

			int formationConvert = this.formationDiscret.get(typeFormation);

			String label = "";

			Random rand = new Random(generalRand.nextInt());

			String dInterNrCourses = this.distributionFormationIntervallesNrCourses.get(typeFormation).getRandomID();
			String[] tDInterNrCourses = dInterNrCourses.replace("[", "").replace("]", "").split(",");
			// Uniform in the inclusive interval: "[10,20]" gives nextInt(11) + 10, so 10 to 20.
			int nrCoursesForFormation = rand
					.nextInt(Integer.parseInt(tDInterNrCourses[1]) - Integer.parseInt(tDInterNrCourses[0]) + 1)
					+ Integer.parseInt(tDInterNrCourses[0]);

			ArrayList<Course> tmpCourses = new ArrayList<>();
			// Modification commun les cours sont partagés
			for (String key : this.departement_commun.keySet()) {

				// For configuration j, u is compared with that configuration's probability and, on
				// success, redrawn and compared with the weight of the current formation type.
				// Since u is redrawn, later configurations of the same id are tested against the
				// new value.
				double u = rand.nextDouble(1.0);

				// probabilité de chaque configurations
				for (int j = 0; j < this.departement_communProbability.get(key).size(); j++) {

					if (u < this.departement_communProbability.get(key).get(j)) {

						u = rand.nextDouble(1.0);

						// probabilité du type de formation
						if (u < this.departement_commun.get(key).get(j).get(typeFormation)) {

							// Each configuration must list every formation type drawn, because its
							// Double weight is unboxed; a passing configuration adds nrCours
							// courses whose department is the common id.
							for (int k = 0; k < this.departement_communNrCourse.get(key).get(j); k++) {

								int subjectIndex = rand.nextInt(namesSubjects.length);

								String idCourse = "T" + id + "-c" + icourse+namesSubjects[subjectIndex];

								String labelCourse = typeFormation + "," + key;

								Course courseInstance = new Course(idCourse, labelCourse);

								courseInstance.setDpt(key);

								tmpCourses.add(courseInstance);
								this.courses.add(courseInstance);

								icourse++;

							}

						}
					}

				}

			}

			// Shared courses fill the first slots and regular ones the rest up to the drawn count:
			// 12 drawn with 3 shared fills slots 3 to 11 with regular courses, while 15 shared
			// leaves none.
			Course[] coursesTmp = new Course[Math.max(nrCoursesForFormation, tmpCourses.size())];

			for (int k = 0; k < tmpCourses.size(); k++) {
				coursesTmp[k] = tmpCourses.get(k);
			}

			// Number of department draws for this formation, from "1".."max" by the formation's
			// weights.
			int nrCoursesForF = Integer
					.parseInt(this.distributionNrDepartementByFormationDG[formationConvert].getRandomID());

			String[] dpt = new String[nrCoursesForF];

			for (int j = 0; j < nrCoursesForF; j++) {
				// Drawn with repetition, so one department can appear twice.
				dpt[j] = this.distributionDepartement.getRandomID();

			}

			double[] distributionArrayDpmnt = distributionArrayDpmntGenerate(dpt.length);

			// Per-formation department sampler with random weights, so a formation's courses
			// spread unevenly over its departments.
			DistributionGenerator dbg = dbggenerator(dpt, distributionArrayDpmnt);

			for (int c = tmpCourses.size(); c < nrCoursesForFormation; c++) {

				// Incremented before use, so after shared courses c0 and c1 the first regular
				// course gets c3; ids stay unique across both loops.
				icourse++;

				int subjectIndex = rand.nextInt(namesSubjects.length);
				String idCourse = "T" + id + "-c" + icourse+namesSubjects[subjectIndex];

				String chooseDpt = dbg.getRandomID();

				String labelCourse = chooseDpt + "," + typeFormation;

				Course tmp = new Course(idCourse, labelCourse);
				tmp.setDpt(chooseDpt);

				coursesTmp[c] = tmp;

				// The formation-level composition is drawn every time, keeping that sampler's
				// sequence the same, and is then replaced when the course's department has its own
				// table for this etape.
				int convertIntPartDecompostion = convertTypeFormationToInt(
						this.distributionForParts.get(typeFormation).getRandomID(),
						Arrays.stream(this.nameParts.toArray()).toArray(String[]::new));

				if (this.departementCompositionsDG.containsKey(chooseDpt)
						&& this.departementCompositionsDG.get(chooseDpt).containsKey(typeFormation)) {
					// decomposition propre à une formation dans un département
					convertIntPartDecompostion = convertTypeFormationToInt(
							this.departementCompositionsDG.get(chooseDpt).get(typeFormation).getRandomID(),
							Arrays.stream(this.nameParts.toArray()).toArray(String[]::new));
				}

				String[] chooseCourse = this.mergedDecompositionParts.get(convertIntPartDecompostion)
						.stream().toArray(String[]::new);

				// Looks up session values for this formation and the joined composition, e.g.
				// parts CM and TD give "CM-TD".
				PartsVolumeDistribution volume = volumeHoraire.getIDFormation(typeFormation,
						String.join("-", chooseCourse));

				for (int part = 0; part < chooseCourse.length; part++) {

					String idPart = idCourse + "-p" + chooseCourse[part];

					String labelPart = label;

					if (labelPart.equals("")) {
						labelPart = chooseCourse[part];
					} else {
						labelPart += "," + chooseCourse[part];
					}
					// Draws a session duration for this formation; it also selects the start list
					// of the slot with that duration.
					int leng = Integer
							.parseInt(this.distributionHoraireClass[formationConvert].getRandomID());

					int nrWeeksTmp;



					// A department/etape/part-type override draws an interval and a uniform week
					// count inside it, e.g. "[4,8]" gives 4 to 8; without an override the
					// formation's week count is used.
					if (this.departementDistributionHorairesCourse.containsKey(chooseDpt)) {

						if (this.departementDistributionHorairesCourse.get(chooseDpt).containsKey(typeFormation)) {

							if (this.departementDistributionHorairesCourse.get(chooseDpt).get(typeFormation)
									.containsKey(chooseCourse[part])) {

								String typeWeek = this.departementDistributionHorairesCourse.get(chooseDpt)
										.get(typeFormation).get(chooseCourse[part]).getRandomID();

								int min = this.horaireMinMax.get(typeWeek).get(0);

								int max = this.horaireMinMax.get(typeWeek).get(1);

								nrWeeksTmp = rand.nextInt(max - min + 1) + min;

							} else {
								nrWeeksTmp = this.formationNrWeeks.get(typeFormation);
							}

						} else {

							nrWeeksTmp = this.formationNrWeeks.get(typeFormation);

						}

					} else {

						nrWeeksTmp = this.formationNrWeeks.get(typeFormation);
					}


					// Allowed weeks always run 1..formation weeks, even when nrWeeksTmp differs.
					int totalWeek = this.formationNrWeeks.get(typeFormation);


					// Sessions are the volume value times the weeks, rounded, at least 1: 1.5 × 10
					// gives 15, 0.04 × 10 rounds to 0 and becomes 1.
					int heure = (int) Math.round(volume.getSessions(chooseCourse[part]) * nrWeeksTmp);
					if (heure == 0) {
						heure = 1;
					}

					// Builds "1,2,...,n"; n of 0 gives "".
					String aww = IntStream.range(0, totalWeek) // Create a range from 0 to n-1
							.map(ti -> ti + 1) // Map each index to the desired value
							.mapToObj(String::valueOf) // Convert each value to a string
							.reduce("", (a, b) -> a.equals("") ? b : a + "," + b); // Combine to "1,2,3,...,n"

					String awd = IntStream.range(0, this.nrDays) // Create a range from 0 to n-1
							.map(ti -> ti + 1) // Map each index to the desired value
							.mapToObj(String::valueOf) // Convert each value to a string
							.reduce("", (a, b) -> a.equals("") ? b : a + "," + b); // Combine to "1,2,3,...,n"

					
					// Start times come from the slot whose duration was drawn; allowed days are
					// every day 1..nrDays.
					AllowedSlots slots = new AllowedSlots(this.allowed_slots_str.get(this.durationNameAllowedSlots.get(leng)), awd, aww, leng);

			
					Part partTmp = new Part(idPart, heure, labelPart);
					partTmp.setModPedagogique(chooseCourse[part]);
					partTmp.setEtape(typeFormation);
					partTmp.setDpt(chooseDpt);

					// Draws the teacher and room counts for this part type, which must have a
					// part-dimension entry.
					this.setDimensionOfPart(partTmp);
	
					partTmp.setAllowedSlots(slots);

					String parent;
					// Parts are appended in order, so the last element is the previous part of
					// this course; composition CM-TD-TP with TD and TP in haveParent makes CM the
					// parent of TD and TD the parent of TP. The first part never gets a parent.
					if (this.partAutoriseParent.contains(chooseCourse[part]) && chooseCourse.length != 1
							&& part != 0) {
						parent = this.parts.lastElement().getId().getId();
					} else {
						parent = "";
					}

					partTmp.setParent(parent);

					this.parts.add(partTmp);

					tmp.addPart(partTmp);

				}

	
				tmp.setEtape(typeFormation);

				this.courses.add(tmp);
			}
			iform++;
			// The formation records the drawn course count, while coursesTmp may be longer when
			// shared courses exceed it.
			FormationUA form = new FormationUA(id, typeFormation, nrCoursesForFormation);

			form.setCourses(coursesTmp);

			this.formations[f] = form;

		}

		for (int i = 0; i < this.formations.length; i++) {
			for (int c = 0; c < this.formations[i].getCourses().length; c++) {

			}
		}
	}

	/**
	 * For each part type, a sampler with ids "0".."n-1" weighted by the part-dimension
	 * probabilities; the id indexes partDimensionRoomTeacher.
	 */
	public void generateDistributionDimensionOfPart() {

		this.partDimensionRoomTeacherDG = new HashMap<>();
		for (String etp : this.partDimensionRoomTeacher.keySet()) {
			DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());
			for (int i = 0; i < this.partDimensionRoomTeacher.get(etp).size(); i++) {
				dg.addID(i + "", this.partDimensionProbability.get(etp).get(i));
			}
			this.partDimensionRoomTeacherDG.put(etp, dg);
		}

	}





	public void generateDepartementRooms() {

	}


	/**
	 * Draws a position for the part's type and attaches the matching teacher and room counts.
	 */
	public void setDimensionOfPart(Part p) {

		int u = Integer.parseInt(this.partDimensionRoomTeacherDG.get(p.getModPedagogique()).getRandomID());
		p.setDp(this.partDimensionRoomTeacher.get(p.getModPedagogique()).get(u));

	}

	/**
	 * Needs rooms, so it runs after the room builders; each part is filtered by its own
	 * department.
	 */
	public void setRoomstoPart() {
		for (int part = 0; part < this.parts.size(); part++) {
			this.allowedRoomsToPart(this.parts.get(part), this.parts.get(part).getDpt());
		}
	}

	/**
	 * Builds the rooms a part may use. For each room type allowed for its etape and part type it
	 * keeps rooms of that type, and only those whose department list contains dpt when the type is
	 * department-bound. Each matching departement-rooms entry whose probability is met then
	 * replaces the list with all rooms of its types, without a department filter, and may trim it
	 * to count rooms.
	 */
	public void allowedRoomsToPart(Part part, String dpt) {

		ArrayList<String> f = this.formationsRooms.get(part.getEtape()).get(part.getModPedagogique());
		Random rand = new Random(generalRand.nextInt());
		// Rooms per session taken from the part's drawn dimension.
		IntegerRangeMin nrRoomsBySession = new IntegerRangeMin(part.getDp().nrRooms + "");

		List<Room> roomsTmp = new ArrayList<>();

		for (int i = 0; i < f.size(); i++) {
			String t = f.get(i);
			if (this.roomGetDepartement.containsKey(t)) {

				roomsTmp.addAll(
						Arrays.stream(this.rooms)
						.filter(u -> u.getType().equals(t))
						.filter(p -> Arrays.asList(p.getDpt().split(",")).contains(dpt))
						.toList());
			} else {
				roomsTmp.addAll(Arrays.stream(this.rooms)

						.filter(u -> u.getType().equals(t))

						.toList());
			}

		}

		// salles propres au département, remplacent la liste précédente
		if (this.departementRooms.containsKey(dpt)) {
			if (this.departementRooms.get(dpt).containsKey(part.getEtape())) {
				for (int i = 0; i < this.departementRooms.get(dpt).get(part.getEtape()).size(); i++) {

					if (this.departementRooms.get(dpt).get(part.getEtape()).get(i).partLabel
							.equals(part.getModPedagogique())) {

						// One draw per matching entry; when several entries for the same part type
						// succeed, the last one decides the list.
						if (rand.nextDouble(1.0) < this.departementRooms.get(dpt).get(part.getEtape()).get(i)
								.getProbability()) {

							roomsTmp = new ArrayList<>();
							
							
							for (int j = 0; j < this.departementRooms.get(dpt).get(part.getEtape()).get(i).rooms
									.size(); j++) {
								String t = this.departementRooms.get(dpt).get(part.getEtape()).get(i).rooms.get(j);
								roomsTmp.addAll(Arrays.stream(this.rooms)
										.filter(u -> u.getType().equals(t))
										.toList());
							}

							// tirage sans remise de count salles
							if (this.departementRooms.get(dpt).get(part.getEtape()).get(i).count != -1) {
								if (roomsTmp.size() > this.departementRooms.get(dpt).get(part.getEtape()).get(i).count) {
									
									List<Room> drawnRooms = new ArrayList<>();
									List<Integer> tmpTabu = new ArrayList<>();
									Random rr = new Random(generalRand.nextInt());
									
									// Draws positions until count distinct ones are kept, which
									// ends because count is below the list size; with 5 rooms and
									// a count of 2, two distinct rooms are kept in draw order.
									while(drawnRooms.size() < this.departementRooms.get(dpt).get(part.getEtape()).get(i).count) {
										int h = rr.nextInt(roomsTmp.size());
										if(!tmpTabu.contains(h)) {
											drawnRooms.add(roomsTmp.get(h));
											tmpTabu.add(h);
										}
									}

									roomsTmp = drawnRooms;
								}
							}


						}							
					}
				}
			}
		}



		part.setAllowedRooms(new AllowedRooms(roomsTmp, nrRoomsBySession));

	}

	/**
	 * Returns nombreDeSalles suffixes "-<adjective>-<type>", e.g. "-Calme-Studio", drawn with
	 * repetition from 13 × 8 combinations; when roomName is 0 every entry is "".
	 */
	public List<String> genererNomsDeSalles(int nombreDeSalles) {
		
		if(this.roomName == 0) {
			return IntStream.range(0, nombreDeSalles).mapToObj(u -> "").toList();
		}
		
			List<String> nomsDeSalles = new ArrayList<>();
			String[] adjectifs = {
					"Grande", "Petite", "Belle", "Magnifique", "Confortable", "Spacieuse",
					"Moderne", "Elegante", "Lumineuse", "Cozy", "Epoustouflante", "Calme",
					"Sereine"
			};

			String[] types = {
					"Salle-de-reunion", "Salle-de-conference", "Salle-de-formation",
					"Salle-de-seminaire", "Salle-d-exposition", "Studio", "Salon",
					"Espace-de-travail"
			};

			Random rand = new Random(generalRand.nextInt());
			for (int i = 0; i < nombreDeSalles; i++) {
				String adjectif = adjectifs[rand.nextInt(adjectifs.length)];
				String type = types[rand.nextInt(types.length)];
				String nomDeSalle = "-" + adjectif + "-" + type;
				nomsDeSalles.add(nomDeSalle);
			}

			return nomsDeSalles;
	}

	/**
	 * Sizes and creates rooms. In auto mode it totals, per room type, sessions × classes × session
	 * length of every part allowed to use it and divides by one room's capacity; otherwise
	 * createRooms builds the fixed layout and rooms are counted per type.
	 */
	public void createRoomsV2() {

		this.countTypeRooms = new HashMap<>();

		if (this.isAutoRooms) {

			HashMap<String, Integer> roomServicesMax = new HashMap<>();

			for (String typeRooms : this.roomTypeName) {

				roomServicesMax.put(typeRooms, 0);
			}

			int minDays = 10000;
			int maxDays = 0;

			for (Part part : this.parts) {
				ArrayList<String> f = this.formationsRooms.get(part.getEtape()).get(part.getModPedagogique());

				// Daily slot lists are read as ordered, so the first and last entries give the
				// earliest and latest start over all parts.
				int newMin = Integer.parseInt(part.getAllowedSlots().getDailySlots().split(",")[0]);

				if (minDays > newMin) {
					minDays = newMin;
				}

				int newMax = Integer.parseInt(part.getAllowedSlots().getDailySlots().split(",")[part.getAllowedSlots()
						.getDailySlots().split(",").length - 1]);

				if (maxDays < newMax) {
					maxDays = newMax;
				}
				for (String ft : f) {

					// A part allowing two room types adds its full demand to both.
					int t = roomServicesMax.get(ft)
							+ part.getNrSessions()
							* part.getClasses().getClasses()
							.size()
							* part.getAllowedSlots().getSessionLength();

					roomServicesMax.replace(ft, t);
				}

			}
			this.nrRooms = 0;
			for (String typeRooms : this.roomTypeName) {

				int inc = 0;

				// One room offers saturation × days × weeks × (last start − first start), and inc
				// is the smallest count covering demand: with 0.8, 5 days, 12 weeks and a span of
				// 600 one room gives 28800, so 60000 needs 3 rooms (57600 is short, 86400
				// suffices).
				while ((this.saturationRooms * this.nrDays * this.nrWeeks * (maxDays - minDays) * inc) < roomServicesMax
						.get(typeRooms)) {
					inc++;
				}

				// Department-bound types get at least one room per department they serve.
				if (this.roomGetDepartement.containsKey(typeRooms)) {

					if (this.roomGetDepartement.get(typeRooms).get(0).equals("*")) {
						inc = Math.max(inc, this.nameDepartements.size());
					} else {
						inc = Math.max(inc, this.roomGetDepartement.get(typeRooms).size());
					}

				}

				this.countTypeRooms.put(typeRooms, inc);
				this.nrRooms += inc;
			}
			// nrRooms already holds the sum of these counts, which sizes the array in
			// createRoomsHash.
			createRoomsHash(this.countTypeRooms);

			return;
		}

		createRooms();

		for (String typeRooms : this.roomTypeName) {

			Long serv = Arrays
					.stream(this.rooms)
					.filter(u -> u.getType().equals(typeRooms))
					.count();

			this.countTypeRooms.put(typeRooms, serv.intValue());
		}

	}

	/**
	 * Creates exactly the counted rooms: each department-bound type absent from roomTypeNumber
	 * first gets one room per department, lowering that type's remaining count, then the remaining
	 * rooms of every type are made. Capacity comes from a weighted interval draw and a uniform
	 * value inside it.
	 */
	public void createRoomsHash(HashMap<String, Integer> roomCountT) {

		// Works on a copy so countTypeRooms keeps the totals.
		HashMap<String, Integer> roomCount = new HashMap<>(roomCountT);

		DistributionGenerator distributionTypeOfRoom = new DistributionGenerator(generalRand.nextInt());

		// 200 suffixes; rooms pick one at random, and the trailing "-r" number keeps ids distinct.
		List<String> ns = genererNomsDeSalles(200);

		IntStream.range(0, this.roomTypeName.size())
		.forEach(i -> distributionTypeOfRoom.addID(this.roomTypeName.get(i),
				this.roomTypeDistribution.containsKey(this.roomTypeName.get(i))
				? this.roomTypeDistribution.get(this.roomTypeName.get(i))
						: 0));

		DistributionGenerator[] distributionTypeOfRooms = new DistributionGenerator[this.roomTypeName
		                                                                            .size()];

		for (int i = 0; i < this.roomTypeName.size(); i++) {
			DistributionGenerator distributionSizeOfRoomTMP = new DistributionGenerator(generalRand.nextInt());

			for (int j = 0; j < this.capacityTypeOfRoomsDistribution
					.get(i).size(); j++) {
				distributionSizeOfRoomTMP.addID(j + "", this.capacityTypeOfRoomsDistribution
						.get(i).get(j));
			}

			distributionTypeOfRooms[i] = distributionSizeOfRoomTMP;
		}

		this.rooms = new Room[this.nrRooms];

		Random rand = new Random(generalRand.nextInt());

		int u = 0;
		int countRoom = 0;
		int idCounter = 0;
		for (String room_minimum : this.roomGetDepartement.keySet()) {
			if (!this.roomTypeNumber.keySet().contains(room_minimum)) {

				if (this.roomGetDepartement.get(room_minimum).get(0).equals("*")) {
					for (int i = 0; i < this.nameDepartements.size(); i++) {
						String typeRoom = room_minimum;
						String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + u;

						String roomLabel = this.nameDepartements.get(i) + "," + "room" + "," + typeRoom;

						int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

						int sizeTypeInterval = Integer
								.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

						int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(0);
						int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(1);
						int sizeResultat = rand.nextInt(max - min + 1) + min;

						Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);

						r.setDpt(this.nameDepartements.get(i));

						r.count = countRoom;
						countRoom++;

						this.rooms[u] = r;

						u++;

						int diminueCount = roomCount.get(typeRoom);
						// Conditional replace: the count drops by one when it still equals the
						// value read, so each department room counts against its type's total.
						roomCount.replace(typeRoom, diminueCount, diminueCount - 1);
						idCounter++;
					}

				} else {
					for (int i = 0; i < this.roomGetDepartement.get(room_minimum).size(); i++) {
						String typeRoom = room_minimum;

						int diminueCount = roomCount.get(typeRoom);
						roomCount.replace(typeRoom, diminueCount, diminueCount - 1);

						System.out.println("typeRoom :" + typeRoom);

						String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + u;

						String roomLabel = this.roomGetDepartement.get(room_minimum).get(i) + "," + "room" + ","
								+ typeRoom;

						int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

						int sizeTypeInterval = Integer
								.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

						int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(0);
						int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(1);
						int sizeResultat = rand.nextInt(max - min + 1) + min;

						Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);

						r.setDpt(this.roomGetDepartement.get(room_minimum).get(i));

						r.count = countRoom;
						countRoom++;

						this.rooms[u] = r;

						u++;
						idCounter++;
					}

				}

			}

		}

		// Remaining rooms start at idCounter, right after the department rooms. A "*" type draws
		// one department by weight; a listed type gets the whole list joined by commas, e.g.
		// "A,B".
		for (String typeRoom : roomCount.keySet()) {
			for (int i = 0; i < roomCount.get(typeRoom); i++) {

				String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + idCounter;

				String roomLabel = "room" + "," + typeRoom;
				String dpt = "";

				if (this.roomGetDepartement.containsKey(typeRoom)) {
					if (this.roomGetDepartement.get(typeRoom).get(0).equals("*")) {
						dpt = this.distributionDepartement.getRandomID();
						roomLabel = dpt + "," + roomLabel;
					} else {
						String g = String.join(",", this.roomGetDepartement.get(typeRoom));
						dpt = g;
						roomLabel = g + "," + roomLabel;
					}
				}

				int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

				int sizeTypeInterval = Integer.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

				int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(0);
				int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(1);
				// Uniform in the interval: [10,30] gives nextInt(21) + 10.
				int sizeResultat = rand.nextInt(max - min + 1) + min;

				Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);
				if (this.roomGetDepartement.containsKey(typeRoom)) {
					r.setDpt(dpt);
				}

				r.count = countRoom;
				countRoom++;

				this.rooms[idCounter] = r;
				idCounter++;
			}

		}

	}

	/**
	 * Fixed-count layout: first the fixed counts from roomTypeNumber, then one room per department
	 * for department-bound types without a fixed count, then rooms of a type drawn by probability
	 * until nrRooms exist. With nrRooms 20, three fixed rooms and one type bound to two
	 * departments, five rooms are set and fifteen drawn.
	 */
	public void createRooms() {

		DistributionGenerator distributionTypeOfRoom = new DistributionGenerator(generalRand.nextInt());

		List<String> ns = genererNomsDeSalles(200);

		IntStream.range(0, this.roomTypeName.size())
		.forEach(i -> distributionTypeOfRoom.addID(this.roomTypeName.get(i),
				this.roomTypeDistribution.containsKey(this.roomTypeName.get(i))
				? this.roomTypeDistribution.get(this.roomTypeName.get(i))
						: 0));

		DistributionGenerator[] distributionTypeOfRooms = new DistributionGenerator[this.roomTypeName
		                                                                            .size()];

		for (int i = 0; i < this.roomTypeName.size(); i++) {
			DistributionGenerator distributionSizeOfRoomTMP = new DistributionGenerator(generalRand.nextInt());

			for (int j = 0; j < this.capacityTypeOfRoomsDistribution
					.get(i).size(); j++) {
				distributionSizeOfRoomTMP.addID(j + "", this.capacityTypeOfRoomsDistribution
						.get(i).get(j));
			}

			distributionTypeOfRooms[i] = distributionSizeOfRoomTMP;
		}

		this.rooms = new Room[this.nrRooms];

		Random rand = new Random(generalRand.nextInt());

		int u = 0;
		int countRoom = 0;
		for (String typeRoom : this.roomTypeNumber.keySet()) {

			// The count is a double and j runs while below it, so 3.0 gives three rooms and 2.5
			// also three.
			for (int j = 0; j < this.roomTypeNumber.get(typeRoom); j++) {

				String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + u;
				String dpt = "";

				String roomLabel = "room" + "," + typeRoom;

				// A "*" type gets one department drawn by weight; a listed type gets the
				// comma-joined list as its department string, which allowedRoomsToPart splits
				// again.
				if (this.roomGetDepartement.containsKey(typeRoom)) {

					if (this.roomGetDepartement.get(typeRoom).get(0).equals("*")) {
						dpt = this.distributionDepartement.getRandomID();
						roomLabel = dpt + "," + roomLabel;
					} else {
						dpt = String.join(",", this.roomGetDepartement.get(typeRoom));
						roomLabel = dpt + "," + roomLabel;
					}

				}

				int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

				int sizeTypeInterval = Integer
						.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

				int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(0);
				int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(1);
				int sizeResultat = rand.nextInt(max - min + 1) + min;

				Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);
				r.count = countRoom;
				countRoom++;
				if (this.roomGetDepartement.containsKey(typeRoom)) {
					r.setDpt(dpt);
				}

				this.rooms[u] = r;

				u++;
			}
		}

		for (String room_minimum : this.roomGetDepartement.keySet()) {
			if (!this.roomTypeNumber.keySet().contains(room_minimum)) {

				if (this.roomGetDepartement.get(room_minimum).get(0).equals("*")) {
					for (int i = 0; i < this.nameDepartements.size(); i++) {
						String typeRoom = room_minimum;
						String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + u;

						String roomLabel = this.nameDepartements.get(i) + "," + "room" + "," + typeRoom;

						int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

						int sizeTypeInterval = Integer
								.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

						int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(0);
						int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(1);
						int sizeResultat = rand.nextInt(max - min + 1) + min;

						Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);

						r.setDpt(this.nameDepartements.get(i));

						r.count = countRoom;
						countRoom++;

						this.rooms[u] = r;

						u++;
					}

				} else {
					for (int i = 0; i < this.roomGetDepartement.get(room_minimum).size(); i++) {
						String typeRoom = room_minimum;

						String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + u;

						String roomLabel = this.roomGetDepartement.get(room_minimum).get(i) + "," + "room" + ","
								+ typeRoom;

						int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

						int sizeTypeInterval = Integer
								.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

						int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(0);
						int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval)
								.get(1);
						int sizeResultat = rand.nextInt(max - min + 1) + min;

						Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);

						r.setDpt(this.roomGetDepartement.get(room_minimum).get(i));

						r.count = countRoom;
						countRoom++;

						this.rooms[u] = r;

						u++;
					}

				}

			}

		}

		for (int i = u; i < this.nrRooms; i++) {

			// Types given no probability have weight 0 in this sampler.
			String typeRoom = distributionTypeOfRoom.getRandomID();

			String idRoom = "room" + IDDate + ns.get(rand.nextInt(ns.size())) + "-r" + i;

			String roomLabel = "room" + "," + typeRoom;

			String dpt = "";

			if (this.roomGetDepartement.containsKey(typeRoom)) {
				if (this.roomGetDepartement.get(typeRoom).get(0).equals("*")) {
					dpt = this.distributionDepartement.getRandomID();
					roomLabel = dpt + "," + roomLabel;
				} else {
					String g = String.join(",", this.roomGetDepartement.get(typeRoom));
					dpt = g;
					roomLabel = g + "," + roomLabel;
				}

			}

			int typeRoomPosition = this.typeRoomDiscret.get(typeRoom);

			int sizeTypeInterval = Integer.parseInt(distributionTypeOfRooms[typeRoomPosition].getRandomID());

			int min = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(0);
			int max = this.capacityTypeOfRooms.get(typeRoomPosition).get(sizeTypeInterval).get(1);
			int sizeResultat = rand.nextInt(max - min + 1) + min;

			Room r = new Room(idRoom, sizeResultat, roomLabel, typeRoom);
			if (this.roomGetDepartement.containsKey(typeRoom)) {
				r.setDpt(dpt);
			}
			r.count = countRoom;
			countRoom++;

			this.rooms[i] = r;


		}

	}

	/**
	 * Random UUID prefixed by minEffectifAmphi; not derived from the seed.
	 */
	public String uuidroom() {
		return minEffectifAmphi + UUID.randomUUID().toString();
	}


	/**
	 * One weighted department sampler from the departements table, needed by createCourses, the
	 * room builders and createTeachers.
	 */
	public void createDepartement() {
		this.distributionDepartement = new DistributionGenerator(generalRand.nextInt());
		for (String i : this.distributionDepartements.keySet()) {
			this.distributionDepartement.addID(i, this.distributionDepartements.get(i));
		}

	}





	/**
	 * Sizes and creates teachers. Demand per department is the sum over its parts of sessions ×
	 * classes × session length; in auto mode each department gets the smallest teacher count
	 * covering it, at least one, otherwise the fixed count is created and tallied per department.
	 */
	public void createTeachersV2() {

		this.countTeacherByDPT = new HashMap<>();

		HashMap<String, Integer> dptServicesMax = new HashMap<>();

		for (String typeDpt : this.nameDepartements) {
			int serv = this.parts.stream().filter(u -> u.getDpt()
					.equals(typeDpt))
					.mapToInt(k -> k.getNrSessions() * k.getClasses().getClasses().size() * k.getAllowedSlots().getSessionLength())
					.reduce(0, (a, b) -> a + b);
			dptServicesMax.put(typeDpt, serv);
		}

		if (this.isAutoTeachers) {

			int minDays = 10000;
			int maxDays = 0;
			int max_weeks = 0;

			for (Part part : this.parts) {

				int newMin = Integer.parseInt(part.getAllowedSlots().getDailySlots().split(",")[0]);

				if (minDays > newMin) {
					minDays = newMin;
				}

				int newMax = Integer.parseInt(part.getAllowedSlots().getDailySlots().split(",")[part.getAllowedSlots()
						.getDailySlots().split(",").length - 1]);

				if (maxDays < newMax) {
					maxDays = newMax;
				}

				int newMaxWeek = Integer.parseInt(part.getAllowedSlots().getWeeks().split(",")[part.getAllowedSlots()
						.getWeeks().split(",").length - 1]);

				if (max_weeks < newMaxWeek) {
					max_weeks = newMaxWeek;
				}
			}

			this.nrTeachers = 0;
			for (String typeDpt : this.nameDepartements) {
				int inc = 0;

				// One teacher offers saturation × min(24·60·8, 17·max_weeks·60). With max_weeks 12
				// the second term is 12240, so 11520 is used; at saturation 0.5 that is 5760, and
				// a demand of 20000 needs 4 teachers (17280 is short, 23040 suffices).
				while ((this.saturationTeachers * Math.min(24 * 60 * 8, (17) * max_weeks * 60) * inc) < dptServicesMax
						.get(typeDpt)) {
					inc++;
				}

				// Departments without demand still get one teacher.
				inc = Math.max(inc, 1);

				this.countTeacherByDPT.put(typeDpt, inc);
				this.nrTeachers += inc;
			}

			createTeachersHash(this.countTeacherByDPT);

			return;
		}

		createTeachers();

		for (String typeDpt : this.nameDepartements) {
			Long serv = Arrays.stream(this.teachers)
					.filter(u -> u.getDepartement().equals(typeDpt))
					.count();

			this.countTeacherByDPT.put(typeDpt, serv.intValue());
		}

	}

	/**
	 * Creates one teacher per department first, subtracting it from a copy of the counts, then the
	 * remaining teachers of each department; every count is at least 1, so none goes negative. Ids
	 * end in "-t" and the array index.
	 */
	public void createTeachersHash(HashMap<String, Integer> countTeacherByDPTT) {
		// Names can repeat; the numeric suffix keeps ids distinct.
		String[] nt = nameTeachers(200);

		HashMap<String, Integer> countTeacherByDPT = new HashMap<>(countTeacherByDPTT);

		this.teachers = new Teacher[this.nrTeachers];

		int count = 0;

		Random r = new Random(generalRand.nextInt());

		int idCounter = 0;
		for (int i = 0; i < this.nameDepartements.size(); i++) {
			String idTeacher = "teacher" + IDDate + nt[r.nextInt(nt.length)] + "-t" + idCounter;
			String departement = this.nameDepartements.get(i);
			String labelTeacher = "teacher" + "," + departement;
			Teacher teacherTmp = new Teacher(idTeacher, labelTeacher);
			teacherTmp.setDepartement(departement);
			teacherTmp.count = count;
			count++;
			this.teachers[idCounter] = teacherTmp;
			countTeacherByDPT.replace(departement, countTeacherByDPT.get(departement) - 1);
			idCounter++;
		}

		for (String dptKey : countTeacherByDPT.keySet()) {

			for (int i = 0; i < countTeacherByDPT.get(dptKey); i++) {
				String idTeacher = "teacher" + IDDate + nt[r.nextInt(nt.length)] + "-t" + idCounter;
				String departement = dptKey;
				String labelTeacher = "teacher" + "," + departement;
				Teacher teacherTmp = new Teacher(idTeacher, labelTeacher);
				teacherTmp.setDepartement(departement);
				teacherTmp.count = count;
				count++;
				this.teachers[idCounter] = teacherTmp;
				idCounter++;
			}

		}

	}

	/**
	 * Fixed-count variant: indexes 0 to departments-1 get one teacher per department, later
	 * indexes a department drawn by weight.
	 */
	public void createTeachers() {
		String[] nt = nameTeachers(200);

		this.teachers = new Teacher[this.nrTeachers];

		int count = 0;

		Random r = new Random(generalRand.nextInt());

		for (int i = 0; i < this.nameDepartements.size(); i++) {
			String idTeacher = "teacher" + IDDate + nt[r.nextInt(nt.length)] + "-t" + i;
			String departement = this.nameDepartements.get(i);
			String labelTeacher = "teacher" + "," + departement;
			Teacher teacherTmp = new Teacher(idTeacher, labelTeacher);
			teacherTmp.setDepartement(departement);
			teacherTmp.count = count;
			count++;
			this.teachers[i] = teacherTmp;
		}

		for (int i = this.nameDepartements.size(); i < this.nrTeachers; i++) {
			String idTeacher = "teacher" + IDDate + nt[r.nextInt(nt.length)] + "-t" + i;
			String departement = this.distributionDepartement.getRandomID();
			String labelTeacher = "teacher" + "," + departement;
			Teacher teacherTmp = new Teacher(idTeacher, labelTeacher);
			teacherTmp.setDepartement(departement);
			teacherTmp.count = count;
			count++;
			this.teachers[i] = teacherTmp;
		}

	}

	/**
	 * Weekday names used as id suffixes of meal parts; index j runs over nrDays.
	 */
	private static final String[] days = { "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi",
	"Dimanche" };

	// repas
	private ArrayList<ArrayList<ArrayList<Integer>>> formationIntervalHeadcount;
	/**
	 * Per student-file formation element, the weights and [min,max] headcount intervals; the
	 * element index matches formationDiscret.
	 */
	private ArrayList<ArrayList<Double>> formationIntervalProbability;
	/**
	 * Samplers with ids "0".."n-1" pointing into formationIntervalHeadcount.
	 */
	private DistributionGenerator[] distributionForGroupeSize;

	/**
	 * Adds one REPAS course per formation with one part per day, each allowed weeks 1..formation
	 * weeks on that single day, with a coin-chosen length and start list. Classes are one per
	 * group or one for the whole formation, following perGroupOrFormation. Groups must already
	 * exist on the formations; the course goes to both the formation and courses.
	 */
	public void addRepas() {

		int irepas = 0;

		String aww = "";
		String awd = "";
		String aws = "";

		Random rand = new Random(generalRand.nextInt());

		for (int i = 0; i < this.formations.length; i++) {

			// irepas stays 0, so ids differ through the formation id.
			String idRepas = "T" + this.formations[i].getId() + "-c" + irepas + "-repas";

			String labelCourse = this.formations[i].getEtape() + "," + "REPAS";

			Course tmp = new Course(idRepas, labelCourse);

			for (int j = 0; j < this.nrDays; j++) {

				String idPart = idRepas + "-p" + days[j];

				String labelPart = labelCourse;

				int nrWeeksTmp = this.formationNrWeeks
						.get(this.formations[i].getEtape());

				int heure = 0;

				// Either length 80 with two start values or 60 with three; the chosen value is the
				// session length given to AllowedSlots.
				if (rand.nextBoolean()) {
					heure = 4 * 20;
					aws = "660,750";
				} else {
					heure = 3 * 20;
					aws = "660,720,780";
				}

				awd = (j + 1) + "";

				aww = IntStream.range(0, nrWeeksTmp) // Create a range from 0 to n-1
						.map(ti -> ti + 1) // Map each index to the desired value
						.mapToObj(String::valueOf) // Convert each value to a string
						.reduce("", (a, b) -> a.equals("") ? b : a + "," + b); // Combine to "1,2,3,...,n"

				AllowedSlots slots = new AllowedSlots(aws, awd, aww, heure);

				// The session count equals the formation's week count.
				Part partTmp = new Part(idPart, nrWeeksTmp, labelPart);

				partTmp.setAllowedSlots(slots);

				Classes classes;
				// Value 1 gives one class per group with 20 as its Classes value; otherwise one
				// class shared by all groups with 20 × 40 = 800. In both cases every student of
				// every group gets the course reference.
				if (this.repasGroupOrFormation == 1) {

					classes = new Classes(new ArrayList<>(), 20);

					for (int k = 0; k < this.formations[i].getGroups().size(); k++) {

						String idClass = partTmp.getId().getId() + "-c" + (k + 1);

						leriaObjects.Class c = new leriaObjects.Class(idClass,
								partTmp.getLabel() + "," + (k + 1));

						this.formations[i].getGroups().get(k).addClass(idClass);

						for (int u = 0; u < this.formations[i].getGroups()
								.get(k).getStudents().size(); u++) {

							this.formations[i].getGroups()
							.get(k).getStudentsObj().get(u).addCourseRefId(tmp.getId());
						}

						classes.addClass(c);
					}
				} else {
					classes = new Classes(new ArrayList<>(), 20 * 40);

					String idClass = partTmp.getId().getId() + "-c" + 1;

					leriaObjects.Class c = new leriaObjects.Class(idClass,
							partTmp.getLabel() + "," + 1);

					for (int k = 0; k < this.formations[i].getGroups().size(); k++) {

						this.formations[i].getGroups().get(k).addClass(idClass);

						for (int u = 0; u < this.formations[i].getGroups()
								.get(k).getStudents().size(); u++) {

							this.formations[i].getGroups()
							.get(k).getStudentsObj().get(u).addCourseRefId(tmp.getId());
						}

					}

					classes.addClass(c);
				}

				partTmp.setClasses(classes);

				tmp.addPart(partTmp);

			}

			this.formations[i].addCourse(tmp);

			this.courses.add(tmp);

		}

	}

	// Student
	public DistributionGenerator[] readFileConfig(File file) {

		// Reads the student configuration: each formation element lists weighted headcount
		// intervals with the weight first, e.g. "{0.6:[20,30]},{0.4:[31,40]}". The text is split
		// on "},", braces are dropped, then ":" separates weight from interval. One sampler per
		// element is built and returned, and also kept in distributionForGroupeSize.
		try {

			// Creating a DocumentBuilderFactory object
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// No external entities or DTDs are loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// Creating a DocumentBuilder object
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parsing the XML file
			Document document = builder.parse(file);
			document.getDocumentElement().normalize();

			Element root = document.getDocumentElement();

			NodeList formations = root.getElementsByTagName("formation");

			this.formationIntervalHeadcount = new ArrayList<>();

			this.formationIntervalProbability = new ArrayList<>();

			for (int i = 0; i < formations.getLength(); i++) {

				String value = formations.item(i).getTextContent();

				String[] res = value.split("},");

				String[] res2 = Arrays.stream(res).map(u -> u.replace("{", "")).map(u -> u.replace("}", ""))
						.toArray(String[]::new);

				ArrayList<Double> tmpDistrib = new ArrayList<>();

				ArrayList<ArrayList<Integer>> tmpInter = new ArrayList<>();

				for (int j = 0; j < res2.length; j++) {

					String[] resTmp = res2[j].split(":");

					resTmp[1] = resTmp[1].replace("[", "");
					resTmp[1] = resTmp[1].replace("]", "");

					String[] resTmp2 = resTmp[1].split(",");

					ArrayList<Integer> tmpInterval = new ArrayList<>();

					tmpInterval.add(Integer.parseInt(resTmp2[0]));
					tmpInterval.add(Integer.parseInt(resTmp2[1]));

					tmpInter.add(tmpInterval);

					tmpDistrib.add(Double.parseDouble(resTmp[0]));

				}
				formationIntervalProbability.add(tmpDistrib);
				formationIntervalHeadcount.add(tmpInter);

			}

			// Element i must describe the formation whose formationDiscret index is i.
			this.distributionForGroupeSize = new DistributionGenerator[formationIntervalProbability.size()];

			for (int i = 0; i < formationIntervalProbability.size(); i++) {

				DistributionGenerator dg = new DistributionGenerator(generalRand.nextInt());
				for (int j = 0; j < formationIntervalProbability.get(i).size(); j++) {
					dg.addID(j + "", formationIntervalProbability.get(i).get(j));
				}
				this.distributionForGroupeSize[i] = dg;
			}

			return this.distributionForGroupeSize;

		} catch (Exception e) {
			System.out.println("Error while parsing configuration file");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Parses the student file, then draws for each formation an interval by weight and a uniform
	 * headcount inside it; [20,30] gives nextInt(11) + 20. formations must exist, which the
	 * constructor's createCourses call ensures.
	 */
	public void setFormationsStudents(String filenameStudents) {

		Random randStud = new Random(generalRand.nextInt());

		this.readFileConfig(new File(filenameStudents));

		for (FormationUA formation : this.formations) {

			int numFormation = this.formationDiscret.get(formation.getEtape());
			int getSize = Integer.parseInt(this.distributionForGroupeSize[numFormation].getRandomID());
			int minHeadCount = this.formationIntervalHeadcount.get(numFormation).get(getSize).get(0);
			int maxHeadCount = this.formationIntervalHeadcount.get(numFormation).get(getSize).get(1);
			int headcount = randStud.nextInt(maxHeadCount - minHeadCount + 1) + minHeadCount;

			formation.setNrStudents(headcount);
		}
	}

	/**
	 * Largest week count over all etapes, not the count of one formation.
	 */
	public int getNrWeeks() {
		return nrWeeks;
	}

	public double[][] getDistributionHoraire() {
		return this.distributionHoraire;
	}

	public DistributionGenerator[] getDistributionHoraireClass() {
		return this.distributionHoraireClass;
	}

	public int getMAX_HEAD_COUNT_CM() {
		return this.MAX_HEAD_COUNT_CM;
	}

	public int getMAX_HEAD_COUNT_TD() {
		return this.MAX_HEAD_COUNT_TD;
	}

	public int getMAX_HEAD_COUNT_TP() {
		return this.MAX_HEAD_COUNT_TP;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getDecompositionParts() {
		return this.decompositionParts;
	}

	public ArrayList<ArrayList<String>> getAllTypeParts() {
		return allTypeParts;
	}

	public ArrayList<ArrayList<String>> getMergedDecompositionParts() {
		return this.mergedDecompositionParts;
	}

	public ArrayList<String> getNameParts() {
		return this.nameParts;
	}

	public int getNrDepartement() {
		return this.nrDepartement;
	}

	public String[] getTypeOfFormation() {
		return this.typeOfFormation;
	}

	public DistributionGenerator getDistributionTypeOfFormation() {
		return this.distributionTypeOfFormation;
	}

	public DistributionGenerator getDistributionDepartement() {
		return this.distributionDepartement;
	}

	public DistributionGenerator getDistributionOfFormation() {
		return this.distributionOfFormation;
	}

	public DistributionGenerator getDistributionCompositionParts() {
		return this.distributionCompositionParts;
	}

	public Teacher[] getTeachers() {
		return this.teachers;
	}

	public Room[] getRooms() {
		return this.rooms;
	}

	public String getIDDate() {
		return IDDate;
	}

	public ArrayList<Course> getCourses() {
		return this.courses;
	}

	public FormationUA[] getFormations() {
		return this.formations;
	}

	public HashMap<String, Integer> getFormationDiscret() {
		return this.formationDiscret;
	}

	public int getNrDays() {
		return nrDays;
	}

	public int getNrSlots() {
		return nrSlots;
	}

	public Vector<Part> getParts() {
		return this.parts;
	}

	public HashMap<String, Integer> getCountTypeRooms() {
		return countTypeRooms;
	}

	public HashMap<String, Integer> getCountTeacherByDPT() {
		return countTeacherByDPT;
	}

	public double getSaturationRooms() {
		return saturationRooms;
	}

	public double getSaturationTeachers() {
		return saturationTeachers;
	}

	public int getNrTeachers() {
		return nrTeachers;
	}

}
