/*
 * Generates a synthetic university timetabling instance, writes it as one XML file and writes a
 * text summary of statistics beside it. main reads up to eight positional arguments and seeds one
 * Random; the ValleRo, TeacherServices and RuleGenerator steps each take their own seed from it.
 * The maquette, group, teacher, room and rule steps then run in sequence on shared model objects.
 * main then numbers every class in course, part and class order, builds class-by-resource
 * incidence arrays and class conflict graphs from them, and derives densities, clustering and load
 * figures. The static write helpers emit the XML sections in the order main calls them, and the
 * other helpers compute graph measures or dump matrices.
 */
package generator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import ixnoTro.EntryDataGroup;
import ixnoTro.groupGenerator;

import leriaObjects.AllowedTeacher;
import leriaObjects.Course;
import leriaObjects.Group;
import leriaObjects.Part;
import leriaObjects.Room;
import leriaObjects.Student;
import leriaObjects.Teacher;

import leriaRule.Rule;

import valleRo.ValleRo;
import valleRo.RuleGenerator;
import valleRo.TeacherServices;

/**
 * Has no instance state: every member is static, so each helper can be called on its own with an
 * open writer or a matrix.
 */
public class MainGenerator {

    /**
     * Builds a twelve-digit stamp from one Date: day, month and two-digit year, then hours,
     * minutes and seconds in 24-hour form. Both halves therefore describe the same instant. It
     * uses the default time zone, and two runs started within the same second get the same stamp.
     */
    public static String dateForFile(){
        Date date = new Date();
        SimpleDateFormat formater1 = new SimpleDateFormat("ddMMyy");
        SimpleDateFormat formater2 = new SimpleDateFormat("HHmmss");
        String date_formated1 = formater1.format(date).toString();
        String date_formated2 = formater2.format(date).toString();
        String finalDate = date_formated1 + date_formated2;
        return finalDate;
    }

    /**
     * Formats the current day as day, month and two-digit year joined by dashes, so all runs on
     * one day share a directory. The clock is read apart from dateForFile, so a run started at
     * midnight can pair one day's directory with the next day's file stamp.
     */
    public static String dateForDirectory(){
        Date date = new Date();
        SimpleDateFormat formater1 = new SimpleDateFormat("dd-MM-yy");
        String date_formated1 = formater1.format(date).toString();
        return date_formated1;
    }

    /**
     * Creates the directory and any missing parents. An IOException is only printed, so the
     * failure shows up later, when a FileWriter inside this directory cannot be opened.
     */
    public static void test_directory(String directory){
        Path path = Paths.get(directory);
        if(!Files.exists(path)){
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
				e.printStackTrace();
            }
        }
    }

    /**
     * Writes the XML declaration and opens the root element with the three calendar dimensions as
     * attributes. The root element stays open, so the caller must write every later section and
     * then the closing tag itself.
     */
    public static void writeMaquette(FileWriter writer,int nrWeeks,int nrDays,int nrSlots){
        try {
            writer.write("<?xml version=\"1.0\"?>\n" +
                    "<timetabling xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"usp_timetabling_v1_2.xsd\" name=\"ua_timtetabling_autogeneration\" " +
                    "nrWeeks=\"" + nrWeeks + "\" "+
                    "nrDaysPerWeek=\"" + nrDays + "\" "+
                    "nrSlotsPerDay=\"" + nrSlots + "\">\n");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps each teacher's own exportXML output in a teachers element, in array order. Like the
     * other section writers, it neither flushes nor closes the writer, which the caller owns. An
     * IOException ends the section midway and is only printed, so the file can be left with an
     * unclosed element.
     */
    public static void writeTeachers(FileWriter writer, Teacher[] teachers){
        try {
            writer.write("<teachers>\n");
            for( int i = 0; i < teachers.length;i++){
                teachers[i].exportXML(writer);
            }
            writer.write("</teachers>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Same pattern for rooms; the array order becomes the order of room elements in the file.
     */
    public static void writeRooms(FileWriter writer,Room[] rooms){
        try {
            writer.write("<rooms>\n");
            for( int i = 0; i < rooms.length;i++){
                rooms[i].exportXML(writer);
            }
            writer.write("</rooms>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Courses are written in list order inside a courses element; an empty list still yields the
     * empty pair of tags.
     */
    public static void writeCourses(FileWriter writer, ArrayList<Course> courses){
        try {
            writer.write("<courses>\n");
            for( int i = 0; i < courses.size();i++){
                courses.get(i).exportXML(writer);
            }
            writer.write("</courses>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Students go in list order inside a students element, each serialised by its own exportXML.
     */
    public static void writeStudents(FileWriter writer,ArrayList<Student> students){
        try {
            writer.write("<students>\n");
            for( int i = 0; i < students.size();i++){
                students.get(i).exportXML(writer);
            }
            writer.write("</students>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Rules are written in list order inside a rules element.
     */
    public static void writeRules(FileWriter writer,ArrayList<Rule> rules){
        try {
            writer.write("<rules>\n");
            for( int i = 0; i < rules.size();i++){
                rules.get(i).exportXML(writer);
            }
            writer.write("</rules>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Groups are written in list order; main places this element inside the solution element.
     */
    public static void writeGroups(FileWriter writer,List<Group> groups){
        try {
            writer.write("<groups>\n");
            for( int i = 0; i < groups.size();i++){
                groups.get(i).exportXML(writer);
            }
            writer.write("</groups>\n");
        } catch (IOException e) {
			e.printStackTrace();
        }
    }

    /**
     * Reads the process's standard output to its end, then its standard error, echoing both to
     * System.out. Error lines are therefore not told apart from normal output and all appear after
     * it.
     */
    public static void printResults(Process process) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = "";
        while ((line = reader.readLine()) != null) {
            System.out.println(line);
        }
        reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        line = "";
        while ((line = reader.readLine()) != null) {
            System.out.println(line);
        }
    }

    /**
     * Sums every entry and divides by the row count. For a symmetric 0/1 matrix with a zero
     * diagonal this is 2E/n, the mean degree. Example: the path 0-1-2 has entries summing to 4,
     * giving 4/3. An empty matrix gives 0.0/0, which is NaN.
     */
    public static double calculateAverageDegree(int[][] adjacencyMatrix) {
        int sum = 0;
        for (int[] row : adjacencyMatrix) {
            sum += Arrays.stream(row).sum();
        }
        return (double) sum / adjacencyMatrix.length;
    }

    /**
     * Reads only the cells above the diagonal of the three conflict matrices. Wherever any of them
     * holds a 1, it sets MEdges on both sides and sets edges on the upper side only. Each of the
     * five matrices is then serialised and written to its own file, and each write has its own
     * try, so one failure does not stop the others.
     */
    public static void printAdjacencyMatrix(int nrClasses, int[][] MEdgesTeachers,int[][] MEdgesRooms,int[][] MEdgesGroups) {
        int[][] MEdges = new int[nrClasses][nrClasses];
        int[][] edges = new int[nrClasses][nrClasses];
        for (int i = 0; i < nrClasses; i++) {
            for (int j = i + 1; j < nrClasses; j++) {
                if (MEdgesTeachers[i][j] == 1 || MEdgesRooms[i][j] == 1 || MEdgesGroups[i][j] == 1) {
                    MEdges[i][j]=1;
                    edges[i][j]=1;
                    MEdges[j][i]=1;
                }
            }
        }

        // Each row becomes comma-separated values in square brackets, and rows are joined by a
        // comma and a line break. Example: a 2×2 matrix with a single upper edge gives [0,1] and
        // [0,0] on two lines, wrapped in outer brackets below.
        String matriceEnString = Arrays.stream(edges)
                .map(row -> Arrays.stream(row)
                        .mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(",\n"));

        matriceEnString = "[" + matriceEnString + "]";

        String matriceMEnString = Arrays.stream(MEdges)
                .map(row -> Arrays.stream(row)
                        .mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(",\n"));

        matriceMEnString = "[" + matriceMEnString + "]";

        String matriceMTeachersEnString = Arrays.stream(MEdgesTeachers)
                .map(row -> Arrays.stream(row)
                        .mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(",\n"));

        matriceMTeachersEnString = "[" + matriceMTeachersEnString + "]";

        String matriceMRoomsEnString = Arrays.stream(MEdgesRooms)
                .map(row -> Arrays.stream(row)
                        .mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(",\n"));

        matriceMRoomsEnString = "[" + matriceMRoomsEnString + "]";

        String matriceMGroupsEnString = Arrays.stream(MEdgesGroups)
                .map(row -> Arrays.stream(row)
                        .mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(",\n"));


        matriceMGroupsEnString = "[" + matriceMGroupsEnString + "]";

        // The output locations are absolute and fixed, and each FileWriter truncates any existing
        // file of the same name.
        String cheminFichier = "/home/etud/timetabling/tools/tools_php/matriceadjacency.txt";
        String cheminMFichier = "/home/etud/timetabling/tools/tools_php/Mmatriceadjacency.txt";
        String cheminMTeachersFichier = "/home/etud/timetabling/tools/tools_php/Mteachersmatriceadjacency.txt";
        String cheminMGroupsFichier = "/home/etud/timetabling/tools/tools_php/MGroupsmatriceadjacency.txt";
        String cheminMRoomsFichier = "/home/etud/timetabling/tools/tools_php/MRoomsmatriceadjacency.txt";

        try (FileWriter writer = new FileWriter(cheminFichier)) {
            // Écrire la chaîne dans le fichier
            writer.write(matriceEnString);
            System.out.println("La chaîne a été écrite dans le fichier avec succès !");
        } catch (IOException e) {
            // Gérer l'exception en cas d'erreur d'écriture dans le fichier
            System.err.println("Une erreur s'est produite lors de l'écriture dans le fichier : " + e.getMessage());
        }

        try (FileWriter writer = new FileWriter(cheminMFichier)) {
            // Écrire la chaîne dans le fichier
            writer.write(matriceMEnString);
            System.out.println("La chaîne a été écrite dans le fichier avec succès !");
        } catch (IOException e) {
            // Gérer l'exception en cas d'erreur d'écriture dans le fichier
            System.err.println("Une erreur s'est produite lors de l'écriture dans le fichier : " + e.getMessage());
        }
        try (FileWriter writer = new FileWriter(cheminMTeachersFichier)) {
            // Écrire la chaîne dans le fichier
            writer.write(matriceMTeachersEnString);
            System.out.println("La chaîne a été écrite dans le fichier avec succès !");
        } catch (IOException e) {
            // Gérer l'exception en cas d'erreur d'écriture dans le fichier
            System.err.println("Une erreur s'est produite lors de l'écriture dans le fichier : " + e.getMessage());
        }
        try (FileWriter writer = new FileWriter(cheminMRoomsFichier)) {
            // Écrire la chaîne dans le fichier
            writer.write(matriceMRoomsEnString);
            System.out.println("La chaîne a été écrite dans le fichier avec succès !");
        } catch (IOException e) {
            // Gérer l'exception en cas d'erreur d'écriture dans le fichier
            System.err.println("Une erreur s'est produite lors de l'écriture dans le fichier : " + e.getMessage());
        }

        try (FileWriter writer = new FileWriter(cheminMGroupsFichier)) {
            // Écrire la chaîne dans le fichier
            writer.write(matriceMGroupsEnString);
            System.out.println("La chaîne a été écrite dans le fichier avec succès !");
        } catch (IOException e) {
            // Gérer l'exception en cas d'erreur d'écriture dans le fichier
            System.err.println("Une erreur s'est produite lors de l'écriture dans le fichier : " + e.getMessage());
        }
    }


    /**
     * Computes global transitivity. For each node i, it counts ordered pairs (j, k) of distinct
     * neighbours of i as connected triples, and those among them where j and k are adjacent as
     * closed triples. Ordered counting doubles both totals, so the ratio is unchanged. Example: a
     * triangle gives 6/6 = 1, and the path 0-1-2 gives 0/2 = 0. A graph where no node has degree
     * two or more gives 0/0, which is NaN. The triple loop costs n³ steps.
     */
    public static double calculateClusteringCoefficient(int[][] adjacencyMatrix) {
        int n = adjacencyMatrix.length;
        int triangles = 0;
        int connectedTriples = 0;
        int[] degreeAll = new int[n];
        for (int i = 0; i < n; i++) {
            int degree = Arrays.stream(adjacencyMatrix[i]).sum();
            int possibleConnections = degree * (degree - 1) / 2;
            degreeAll[i] = possibleConnections;
            int actualConnections = 0;
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < n; k++) {
                    // The tests k!=i and j!=i exclude self-pairs even if a diagonal entry were
                    // set, and j!=k excludes pairing a neighbour with itself.
                    if (adjacencyMatrix[i][j] == 1 && adjacencyMatrix[i][k] == 1 && adjacencyMatrix[j][k] == 1 && k!=i && j!=i && j!=k ) {
                        triangles ++;
                    }
                    if (adjacencyMatrix[i][j] == 1 && adjacencyMatrix[i][k] == 1 && k!=i && j!=i && j!=k ) {
                        actualConnections ++ ;
                    }
                }
            }
            connectedTriples+= actualConnections;
        }

        return (double) (triangles) / (connectedTriples);
    }


    /**
     * Returns true at the first index where both rows hold 1, meaning the two classes share a
     * group, room or teacher. It iterates over the length of resources1, so resources2 must be at
     * least that long; main always passes two rows of the same matrix.
     */
    private static boolean haveCommonResource(int[] resources1, int[] resources2) {
        for (int i = 0; i < resources1.length; i++) {
            if (resources1[i] == 1 && resources2[i] == 1) {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) {
        // The path is relative to the working directory. Later names keep only the stem of this
        // instance name: the four-character .xml extension is cut and suffixes are appended.
        String directoryName = "./tmp/experiment_"+MainGenerator.dateForDirectory();
        MainGenerator.test_directory(directoryName);
        String datfile = MainGenerator.dateForFile();
        String filenameInstance = directoryName+"/instanceUSP_generated_"+datfile+"_realistic.xml";
        System.out.println(filenameInstance);

        String ruleConfigFilename = "./configuration_rule.xml";
        String filenametg = "./teacherCalculationByEtape.xml";
        String maquetteConfigFilename = "./configurationFormaquette.xml";
        String volumeConfigFilename = "./configurationVolume.xml" ;

        maquetteConfigFilename = "/home/etud/timetabling/tools/tools_php/config_maquette/config_20231117_181901.xml" ;
        String filenamegg  = "./effectifFormationsData.xml" ;
        String jobName = "experimentGenerator" ;
        String numJob = "1";
        Random rr = new Random();
        // Without an eighth argument the seed is itself random, but it is printed after group
        // solving so the run can be repeated by passing it back.
        int fSeed = rr.nextInt();

        // Positional arguments replace the defaults only when present, in this order: maquette
        // config, volume config, rule config, teacher calculation file, student numbers file, job
        // name, job number, seed.
        if (args.length >= 1) {
            maquetteConfigFilename = args[0];
        }
        if (args.length >= 2) {
            volumeConfigFilename = args[1];
        }
        if (args.length >= 3) {
            ruleConfigFilename = args[2];
        }
        if (args.length >= 4) {
            filenametg = args[3];
        }
        if (args.length >= 5) {
            filenamegg = args[4];
        }
        if (args.length >= 6) {
            jobName = args[5];
        }
        if (args.length >= 7) {
            numJob = args[6];
        }
        if (args.length >= 8) {
            // A non-integer eighth argument makes parseInt throw NumberFormatException, which ends
            // the run before anything is written.
            fSeed = Integer.parseInt(args[7]);
        }

        // The ValleRo, TeacherServices and RuleGenerator constructors each receive the next draw
        // of this generator. The same seed reproduces the same sub-seeds only while these calls
        // keep this order and no other draw is added between them.
        Random r = new Random(fSeed);
        System.out.println("Config : " + maquetteConfigFilename);
        ValleRo mg = new ValleRo(maquetteConfigFilename, r.nextInt(), volumeConfigFilename, 0, 0, 0, 0);
        mg.setFormationsStudents(filenamegg);
        int nrWeeks = mg.getNrWeeks();
        int nrDays = mg.getNrDays();
        int nrSlots = mg.getNrSlots();
        //Generate students and groups
        EntryDataGroup gen = new EntryDataGroup(mg);
        groupGenerator gg = new groupGenerator(gen);
        gg.solve();
        System.out.println("Seed = " + fSeed);
        System.out.println("Maquette Finish");
        gg.creategroup();
        gg.createClass(Arrays.stream(mg.getFormations()).collect(Collectors.toCollection(ArrayList::new)));
        mg.createTeachersV2();
        // TeacherServices takes a list view of the teacher array returned after createTeachersV2.
        // The per-department teacher counts are passed to setMaxServiceDpt before distribute runs.
        TeacherServices tg = new TeacherServices(Arrays.stream(mg.getTeachers()).toList(), mg.getCourses(), filenametg, r.nextInt(), mg.formationDiscret);
        tg.setMaxServiceDpt(mg.getCountTeacherByDPT());
        tg.distribute();
        mg.createRoomsV2();
        mg.setRoomstoPart();
        RuleGenerator rg = new RuleGenerator(ruleConfigFilename, r.nextInt());
        rg.generate(mg.getCourses());
        mg.addRepas();

        // Adds up group sizes, so a student placed in several groups is counted once per group. In
        // the three-argument reduce, Integer::sum only combines partial results.
        int resg = gg.groups.stream().reduce(0, (a, b) -> a + b.getStudents().size(), Integer::sum);
        int nrParts = mg.getCourses().stream().reduce(0, (a, b) -> a + b.getParts().size(), Integer::sum);
        int nrCourses = mg.getCourses().size();

        String resume = "";
        resume += "nrStudents = " + resg + ", nrGroupes = " + gg.groups.size() + ", nrTeachers = " + mg.getTeachers().length + "\n";
        resume += "nrWeeks = " + nrWeeks + ", nrDays = " + nrDays + ", nrSlots = " + nrSlots + "\n";
        resume += "nrParts = " + nrParts + ", nrCourses = " + nrCourses + "\n";
        // Example: a part with 3 classes of 10 sessions each adds 3 to nrClasses and 30 to
        // nrSessions.
        int nrClasses = 0;
        int nrSessions = 0;
        for (int i = 0; i < mg.getCourses().size(); i++) {
            for (int j = 0; j < mg.getCourses().get(i).getParts().size(); j++) {
                nrClasses += mg.getCourses().get(i).getParts().get(j).getClasses().getClasses().size();
                nrSessions += mg.getCourses().get(i).getParts().get(j).getNrSessions() * mg.getCourses().get(i).getParts().get(j).getClasses().getClasses().size();
            }

        }
        resume += "nrSessions = " + nrSessions + ", nrClasses =" + nrClasses + "\n"
                + "distributionTeacher = " + mg.getCountTeacherByDPT()
                + "\n" + "distributionRooms = " + mg.getCountTypeRooms()
                + "\n";
        int ruleHard = 0;
        int ruleSoft = 0;
        for (int i = 0; i < rg.getRules().size(); i++) {
            ruleHard += 1;
        }
        int nrRooms = mg.getRooms().length;
        // These ratios use double division, so zero classes or sessions give Infinity or NaN
        // instead of an exception.
        double ratioRoomClass = (double) nrRooms / nrClasses;
        double ratioRoomSessions = (double) nrRooms / nrSessions;
        double nrStudentsPerClass = (double) resg / nrClasses;
        int sumCapacity = 0;
        for (int i = 0; i < nrRooms; i++) {
            sumCapacity += mg.getRooms()[i].getCapacity().getValue();
        }
        // k numbers every class in course, part, class order. Every class index below uses this
        // same order, so rows of the incidence arrays and conflict matrices line up. Room and
        // teacher columns come from each object's count field, which must stay within the array
        // widths.
        int k = 0;
        int[][] edgeRooms = new int[nrClasses][nrRooms];
        int[] edgeTeachers = new int[nrClasses];
        int[][] edgeTeachersBin = new int[nrClasses][mg.getTeachers().length];
        int[][] edgeGroups = new int[nrClasses][gg.groups.size()];
        for (int i = 0; i < mg.getCourses().size(); i++) {
            for (int l = 0; l < mg.getCourses().get(i).getParts().size(); l++) {
                for (int j = 0; j < mg.getCourses().get(i).getParts().get(l).getClasses().getClasses().size(); j++) {
                    if (mg.getCourses().get(i).getParts().get(l).getAllowedRooms() != null) {
                        for (Room room : mg.getCourses().get(i).getParts().get(l).getAllowedRooms().getRooms()) {
                            edgeRooms[k][room.count] = 1;
                        }
                    }
                    if (mg.getCourses().get(i).getParts().get(l).getAllowedTeachers() != null) {
                        // edgeTeachers keeps the number of allowed-teacher entries.
                        // edgeTeachersBin marks which teachers they are by comparing each entry's
                        // reference id with every teacher's id, a linear search per entry.
                        edgeTeachers[k] = mg.getCourses().get(i).getParts().get(l).getAllowedTeachers().getAllowedTeachers().size();
                        for (AllowedTeacher allowedTeacher : mg.getCourses().get(i).getParts().get(l).getAllowedTeachers().getAllowedTeachers()) {
                            for (int kl = 0; kl < mg.getTeachers().length; kl++) {
                                if (allowedTeacher.getRefId().getId().equals(mg.getTeachers()[kl].getId().getId())) {
                                    edgeTeachersBin[k][mg.getTeachers()[kl].count] = 1;
                                }
                            }
                        }
                    }
                    // h tracks the position in gg.groups, so column h is the h-th group. A group
                    // is linked when its class-id list contains this class's id.
                    int h = 0;
                    for (Group group : gg.groups) {
                        if (group.getClasses().contains(mg.getCourses().get(i).getParts().get(l).getClasses().getClasses().get(j).getId().getId())) {
                            edgeGroups[k][h] = 1;
                        }
                        h++;
                    }
                    k++;
                }
            }
        }
        int[][] edges = new int[nrClasses][nrClasses];
        int cardEdges = 0;
        int cardEdgesRooms = 0;
        int cardEdgesTeachers = 0;
        int cardEdgesGroups = 0;

        // Two classes conflict through groups when some group attends both. Only i<j is tested and
        // then mirrored, so the matrix is symmetric with a zero diagonal, as the degree and
        // clustering helpers expect.
        int[][] MEdgesGroups = new int[nrClasses][nrClasses];
        for (int i = 0; i < nrClasses; i++) {
            for (int j = i + 1; j < nrClasses; j++) {
                if (haveCommonResource(edgeGroups[i], edgeGroups[j])) {
                    MEdgesGroups[i][j] = 1;
                    MEdgesGroups[j][i] = 1;
                }
            }
        }
        resume += "calculateClusteringCoefficient(MEdgesGroups)=" + calculateClusteringCoefficient(MEdgesGroups) + "\n";
        resume += "calculateAverageDegree(MEdgesGroups)=" + calculateAverageDegree(MEdgesGroups) + "\n";

        // A room conflict means the two classes list at least one allowed room in common, not that
        // they are placed in it.
        int[][] MEdgesRooms = new int[nrClasses][nrClasses];
        for (int i = 0; i < nrClasses; i++) {
            for (int j = i + 1; j < nrClasses; j++) {
                if (haveCommonResource(edgeRooms[i], edgeRooms[j])) {
                    MEdgesRooms[i][j] = 1;
                    MEdgesRooms[j][i] = 1;
                }
            }
        }

        resume += "calculateClusteringCoefficient(MEdgesRooms)=" + calculateClusteringCoefficient(MEdgesRooms) + "\n";
        resume += "calculateAverageDegree(MEdgesRooms)=" + calculateAverageDegree(MEdgesRooms) + "\n";


        // Teacher conflicts likewise rest on a shared allowed teacher, using the binary teacher
        // matrix.
        int[][] MEdgesTeachers = new int[nrClasses][nrClasses];
        for (int i = 0; i < nrClasses; i++) {
            for (int j = i + 1; j < nrClasses; j++) {
                if (haveCommonResource(edgeTeachersBin[i], edgeTeachersBin[j])) {
                    MEdgesTeachers[i][j] = 1;
                    MEdgesTeachers[j][i] = 1;
                }
            }
        }


        resume += "calculateClusteringCoefficient(MEdgesTeachers)=" + calculateClusteringCoefficient(MEdgesTeachers) + "\n";
        resume += "calculateAverageDegree(MEdgesTeachers)=" + calculateAverageDegree(MEdgesTeachers) + "\n";

        // Repeats the three shared-resource tests once per unordered pair. It counts pairs per
        // resource and builds edges as their union, so a pair sharing both a room and a group adds
        // one to cardEdges but one to each of the two per-resource counts.
        for (int i = 0; i < nrClasses - 1; i++) {
            for (int j = i + 1; j < nrClasses; j++) {
                int t = 0;
                int rtt = 0;
                int g = 0;
                for (int kl = 0; kl < edgeTeachersBin[i].length; kl++) {
                    if (edgeTeachersBin[i][kl] == 1 && edgeTeachersBin[j][kl] == 1) {
                        t = 1;
                    }
                }
                for (int kl = 0; kl < edgeRooms[i].length; kl++) {
                    if (edgeRooms[i][kl] == 1 && edgeRooms[j][kl] == 1) {
                        rtt = 1;
                    }
                }
                for (int kl = 0; kl < edgeGroups[i].length; kl++) {
                    if (edgeGroups[i][kl] == 1 && edgeGroups[j][kl] == 1) {
                        g = 1;
                    }
                }
                if (t == 1) {
                    cardEdgesTeachers += 1;
                }
                if (rtt == 1) {
                    cardEdgesRooms += 1;
                }
                if (g == 1) {
                    cardEdgesGroups += 1;
                }
                if (g == 1 || t == 1 || rtt == 1) {
                    edges[i][j] = 1;
                    edges[j][i] = 1;
                    cardEdges += 1;
                }
            }
        }

        // Calculate the clustering coefficient
        resume += "calculateClusteringCoefficient(edges)=" + calculateClusteringCoefficient(edges) + "\n";
        resume += "calculateAverageDegree(edges)=" + calculateAverageDegree(edges) + "\n";
        // graph densities
        double gdcClass = (double) (2 * cardEdges) / (nrClasses * (nrClasses - 1));
        // Each density is 2E/(n(n-1)): edges over the possible unordered pairs. Example: 4 classes
        // with 3 edges give 6/12 = 0.5. With one class the divisor is 0, giving NaN or Infinity.
        double gdcClassRoom = (double) (2 * cardEdgesRooms) / (nrClasses * (nrClasses - 1));
        double gdcClassTeachers = (double) (2 * cardEdgesTeachers) / (nrClasses * (nrClasses - 1));
        double gdcClassGroups = (double) (2 * cardEdgesGroups) / (nrClasses * (nrClasses - 1));
        // Treats classes, rooms, groups and teachers as the nodes of one graph. RT and GT count
        // the ones in the room and group incidence arrays, while ET adds the allowed-teacher entry
        // counts. gdc applies the 2E/(N(N-1)) formula to all possibleNode nodes.
        int RT = Arrays.stream(edgeRooms).mapToInt(w -> Arrays.stream(w).sum()).sum();
        int GT = Arrays.stream(edgeGroups).mapToInt(w -> Arrays.stream(w).sum()).sum();
        int ET = Arrays.stream(edgeTeachers).sum();
        int edge = RT + GT + ET;
        int possibleNode = nrClasses + nrRooms + mg.getTeachers().length + gg.groups.size();
        double gdc = (double) (2 * edge) / (possibleNode * (possibleNode - 1));

        // Each group adds classes × students, the number of student-class enrolments counted
        // through groups.
        int sumClassesStudents = 0;
        for (Group group : gg.groups) {
            sumClassesStudents += group.getClasses().size() * group.getStudents().size();
        }
        int timeClasseMean = 0;
        int[] courseGroupsCount = new int[nrCourses];
        int sumGrpstudents = 0;
        // Within a part, a group is counted at most once, because the loop breaks as soon as one
        // of its classes belongs to that part. courseGroupsCount[i] and sumGrpstudents therefore
        // add up over all parts of course i. timeClasseMean sums session length × class count and
        // is later divided by nrClasses.
        for (int i = 0; i < mg.getCourses().size(); i++) {
            for (int l = 0; l < mg.getCourses().get(i).getParts().size(); l++) {
                for (Group group : gg.groups) {
                    for (int kl = 0; kl < mg.getCourses().get(i).getParts().get(l).getClasses().getClasses().size(); kl++) {
                        if (group.getClasses().contains(mg.getCourses().get(i).getParts().get(l).getClasses().getClasses().get(kl).getId().getId())) {
                            sumGrpstudents += group.getStudents().size();
                            courseGroupsCount[i] += 1;
                            break;
                        }
                    }
                }
                timeClasseMean += mg.getCourses().get(i).getParts().get(l).getAllowedSlots().getSessionLength() * mg.getCourses().get(i).getParts().get(l).getClasses().getClasses().size();
            }
        }
        int sumClassesStudentsTimes = 0;

        // For each student, every course whose id is among the student's course references adds
        // the sum over its parts of session length × number of sessions, however many classes each
        // part has.
        for (Student student : gg.students) {
            ArrayList<String> coursesStudents = student.getCoursesRefIds().stream().map(kl -> kl.getId()).collect(Collectors.toCollection(ArrayList::new));
            for (Course c : mg.getCourses()) {
                if (coursesStudents.contains(c.getId().getId())) {
                    int internPartTime = 0;
                    for (Part p : c.getParts()) {
                        internPartTime += p.getAllowedSlots().getSessionLength() * p.getNrSessions();
                    }
                    sumClassesStudentsTimes += internPartTime;
                }
            }
        }
        double timeClasseMeanCalc = (double) timeClasseMean / nrClasses;


        // Maps teacher and room ids to array positions. If an allowed teacher or room has an id
        // missing from the arrays, get returns null and unboxing it into int throws
        // NullPointerException.
        int[] teacherTimes = new int[mg.getTeachers().length];
        HashMap<String, Integer> teacherPos = new HashMap<>();
        for (int t = 0; t < mg.getTeachers().length; t++) {
            teacherPos.put(mg.getTeachers()[t].getId().getId(), t);
        }
        int[] roomTimes = new int[mg.getRooms().length];
        HashMap<String, Integer> roomPos = new HashMap<>();
        for (int t = 0; t < mg.getRooms().length; t++) {
            roomPos.put(mg.getRooms()[t].getId().getId(), t);
        }
        // For each part with allowed teachers, each teacher's load (session length × assigned
        // sessions) is added to teacherTimes. The population standard deviation of the assigned
        // session counts is also recorded. Example: counts 2 and 4 give mean 3, variance (1+1)/2 =
        // 1 and sigma 1. Non-numeric session counts make parseInt throw.
        ArrayList<Double> sigmaService = new ArrayList<>();
        for (Course c : mg.getCourses()) {
            for (Part p : c.getParts()) {
                if (p.getAllowedTeachers() != null) {
                    double servPartSigma = 0;
                    double meanPartserv = 0;
                    for (AllowedTeacher teach : p.getAllowedTeachers().getAllowedTeachers()) {
                        int pos = teacherPos.get(teach.getRefId().getId());
                        int serv = Integer.parseInt(teach.getNrSessions().getValue());
                        int volumeServ = p.getAllowedSlots().getSessionLength() * serv;
                        teacherTimes[pos] += volumeServ;
                        meanPartserv += Integer.parseInt(teach.getNrSessions().getValue());
                    }

                    meanPartserv = meanPartserv / p.getAllowedTeachers().getAllowedTeachers().size();
                    for (AllowedTeacher teach : p.getAllowedTeachers().getAllowedTeachers()) {
                        servPartSigma += Math.pow(Integer.parseInt(teach.getNrSessions().getValue()) - meanPartserv, 2);
                    }
                    sigmaService.add(Math.sqrt(servPartSigma / p.getAllowedTeachers().getAllowedTeachers().size()));
                }

                // Each allowed room of a part receives the part's whole volume, classes × sessions
                // × session length. Example: 2 classes, 5 sessions and length 90 add 900 to every
                // allowed room of that part.
                if (p.getAllowedRooms() != null) {
                    for (Room room : p.getAllowedRooms().getRooms()) {
                        int pos = roomPos.get(room.getId().getId());
                        int serv = p.getClasses().getClasses().size() * p.getNrSessions();
                        int volumeServ = p.getAllowedSlots().getSessionLength() * serv;
                        roomTimes[pos] += volumeServ;
                    }
                }
            }
        }
        // If no part has allowed teachers, the list is empty, so min and max fall back to NaN.
        Optional<Double> minopt = sigmaService.stream().min(Double::compare);
        double minServSigma = minopt.orElse(Double.NaN);
        Optional<Double> maxopt = sigmaService.stream().max(Double::compare);
        double maxServSigma = maxopt.orElse(Double.NaN);
        int courseGroupsCountSum = Arrays.stream(courseGroupsCount).sum();
        // The summary lines are built here and later placed ahead of the formation list. Divisions
        // by nrRooms, nrCourses or the student count give Infinity or NaN when these are zero.
        resume += "saturationTeacher=" + mg.getSaturationTeachers() + ", saturationRooms=" + mg.getSaturationRooms() + "\n";
        resume += "ruleHard = " + ruleHard + ", ruleSoft = " + ruleSoft + ", nrRules = " + rg.getRules().size() + "\n";
        resume += "nrTeachers = " + mg.getNrTeachers() + ", nrRooms = " + nrRooms + ", ratio_room_class = " + ratioRoomClass + ", ratio_room_sessions = " + ratioRoomSessions + "\n";
        resume += "nrStudentsPerClass = " + nrStudentsPerClass + ", moyenne_capacity_room = " + ((double) sumCapacity / nrRooms) + ", Student/capacity = " + ((double) resg / sumCapacity) + "\n";
        resume += "nrClassesPerStudent = " + ((double) sumClassesStudents / gg.students.size()) + ", timeClasseMeanCalc = " + timeClasseMeanCalc + ", ratio_room_sessions = " + ratioRoomSessions + "\n";
        resume += "gdcClass = " + gdcClass + ", gdcAllNodes = " + gdc + ", sumClassesStudentsTimes = " + ((double) sumClassesStudentsTimes / gg.students.size() / 60.0) + "\n";
        resume += "gdcClassRoom = " + gdcClassRoom + ", gdcClassTeachers = " + gdcClassTeachers + ", gdcClassGroups = " + gdcClassGroups + "\n";
        // roomCountUses is the share of rooms with nonzero volume; for example, 10 rooms with 2
        // unused give 0.8. The mean room volume is divided by 60, like the per-student time above.
        resume += "MaxMeanRoomTimes = " + (double) Arrays.stream(roomTimes).sum() / nrRooms / 60.0 + ", roomCountUses = " + (double) (nrRooms - Arrays.stream(roomTimes).filter(kl -> kl == 0).count()) / nrRooms + "\n";
        resume += "CountNoUseRoom = " + Arrays.stream(roomTimes).filter(kl -> kl == 0).count() + ", courseGroupsCountSum = " + (double) courseGroupsCountSum / nrCourses + ",  sumGrpstudents = " + (double) sumGrpstudents / nrCourses + "\n";
        // An empty sigmaService makes this mean 0.0/0, which is NaN.
        resume += "MeanEcartTypeServiceTeacher = " + sigmaService.stream().reduce(0.0, Double::sum) / sigmaService.size() + ", minServEcartType = " + minServSigma + ", maxServEcartType = " + maxServSigma + "\n";

        try {
            String str = "";
            for (int i = 0; i < mg.getFormations().length; i++) {
                str += "formations : " + mg.getFormations()[i].getId() + " Effectif : " + mg.getFormations()[i].getNrStudents() + " \n";
            }
            str = resume + str;
            // The summary path drops the leading ./ and the .xml extension, then appends the job
            // name, the job number and _resume.txt, so it points to the same directory relative to
            // the working directory.
            BufferedWriter writer = new BufferedWriter(new FileWriter(filenameInstance.substring(2, filenameInstance.length() - 4) + "_" + jobName + numJob + "_resume" + ".txt"));
            writer.write(str);
            writer.close();
        } catch (IOException e) {
            System.out.println(e);
        }
        System.out.println("Write Final File :" + filenameInstance.substring(0, filenameInstance.length() - 4) + "_" + jobName + numJob + ".xml");
        // The section helpers swallow their own IOExceptions, so this catch only sees failures to
        // open the file or to write the literal tags, plus runtime exceptions. writeMaquette
        // leaves the root open, so the closing tag written last is required. try-with-resources
        // closes the writer in every case.
        try (FileWriter writer = new FileWriter(filenameInstance.substring(0, filenameInstance.length() - 4) + "_" + jobName + numJob + ".xml")) {

            MainGenerator.writeMaquette(writer, nrWeeks, nrDays, nrSlots);
            MainGenerator.writeRooms(writer, mg.getRooms());
            MainGenerator.writeTeachers(writer, mg.getTeachers());
            MainGenerator.writeCourses(writer, mg.getCourses());
            MainGenerator.writeStudents(writer, gg.students);
            MainGenerator.writeRules(writer, rg.getRules());
            writer.write("<solution>\n");
            MainGenerator.writeGroups(writer, gg.groups);
            writer.write("</solution>\n");
            writer.write("</timetabling>\n");
            writer.flush();
        } catch (Exception e) {
            System.out.println(e);
        }
        // Only prints a command line for a script run on the written file; nothing is executed.
        // Putting . in front of the path without its first character gives the same ./-relative
        // path back.
        System.out.println("./execute_file.sh ." + filenameInstance.substring(1, filenameInstance.length() - 4) + "_" + jobName + numJob + ".xml");
    }
}
