/*
 * Runs MainGenerator end to end on the five shipped configuration files, then parses the instance
 * XML and the summary text it writes and checks both against those configuration files. generate
 * runs once before all tests and fills the shared static state (maquette, root, byId, students,
 * resume), which the tests only read. fixedRoomsTeachersOneMealClassPerFormationAndDepartmentRooms
 * does a second run on an edited copy of the maquette and builds its own lookups. Small helpers
 * turn DOM walks and regex scans into lists, so each check reads as a stream expression.
 */
package generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Runs the program as README says, on the shipped configuration files, and reads back the instance it writes. */
class MainGeneratorTest {

    /**
     * The indices matter: run passes these as the first five program arguments, and the tests read
     * index 0 as the maquette, 1 as the volume sets and 4 as the headcount intervals. The paths
     * are relative to the working directory.
     */
    static final String[] FILES = {"configurationFormaquette.xml", "configurationVolume.xml", "configuration_rule.xml",
            "teacherCalculationByEtape.xml", "effectifFormationsData.xml"};

    static Element maquette;
    static Element root;
    /**
     * Maps each id attribute of the shipped instance to its element. generate fails on a repeated
     * id, so every lookup here is unambiguous; the fixed run is not indexed here.
     */
    static Map<String, Element> byId = new HashMap<>();
    static List<Element> students;
    static String resume;

    @BeforeAll
    static void generate() throws Exception {
        maquette = xml(FILES[0]);
        // Job "shipped" with seed 8. Its output files end in _shipped1.xml and
        // _shipped1_resume.txt, which keeps them apart from the fixed run.
        root = run(FILES[0], "shipped", 8);
        for (Element e : all(root, "*")) {
            if (e.hasAttribute("id")) {
                // Map.put returns the previous value for the key, so a non-null result means the
                // same id was already seen.
                assertTrue(byId.put(e.getAttribute("id"), e) == null, "id written twice: " + e.getAttribute("id"));
            }
        }
        // Only the direct student children of the first students element are counted.
        students = kids(kids(root, "students").get(0), "student");
        resume = Files.readString(output("shipped", "_resume.txt").toPath());
    }

    static Element run(String maquetteFile, String job, int seed) throws Exception {
        // The arguments are, in order: maquette, volume, rule, teacher-calculation and headcount
        // files, then the job name, "1" and the seed. The job name followed by "1" is the suffix
        // that output searches for.
        MainGenerator.main(new String[] {maquetteFile, FILES[1], FILES[2], FILES[3], FILES[4], job, "1", seed + ""});
        return xml(output(job, ".xml").getPath());
    }

    static File output(String job, String end) throws Exception {
        // Lists the experiment directory named by MainGenerator.dateForDirectory() and picks the
        // most recently modified file ending in _<job>1<end>. An earlier run with the same job
        // therefore does not mask the current one. If no file matches, get() throws. The try block
        // closes the directory stream.
        try (Stream<Path> files = Files.list(Paths.get("tmp/experiment_" + MainGenerator.dateForDirectory()))) {
            return files.filter(p -> p.toString().endsWith("_" + job + "1" + end))
                    .max(Comparator.comparing(p -> p.toFile().lastModified())).get().toFile();
        }
    }

    static Element xml(String file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
    }

    /**
     * Collects descendants at any depth, in document order. The tag "*" matches every element.
     */
    static List<Element> all(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /**
     * Looks only at direct children and skips text nodes, such as the whitespace between tags.
     */
    static List<Element> kids(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * An element without refId contributes an empty string.
     */
    static List<String> refs(Element e, String tag) {
        return all(e, tag).stream().map(r -> r.getAttribute("refId")).toList();
    }

    /** the courses that have parts, meals aside; their label is department,etape */
    static List<Element> regularCourses(Element root) {
        return kids(kids(root, "courses").get(0), "course").stream()
                .filter(c -> !c.getAttribute("id").endsWith("-repas") && !kids(c, "part").isEmpty()).toList();
    }

    /**
     * Labels are comma-separated. For a course "INFO,L1", index 0 is the department INFO and index
     * 1 the etape L1. For a teacher, index 1 is read as its department.
     */
    static String label(Element e, int i) {
        return e.getAttribute("label").split(",")[i];
    }

    static Element courseOfClass(String classId) {
        // Climbs three levels, from class to classes to part to course. This relies on a class
        // element being nested exactly that deep.
        return (Element) byId.get(classId).getParentNode().getParentNode().getParentNode();
    }

    /**
     * Returns group 1 of each match, in order.
     */
    static List<String> matches(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        List<String> list = new ArrayList<>();
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    @Test
    void catalogueTakesCompositionsAndSessionsFromTheConfiguration() throws Exception {
        List<String> compositions = all(maquette, "composition").stream().map(c -> c.getAttribute("value")).toList();
        Map<String, Set<Long>> sessions = new HashMap<>();
        for (Element v : all(xml(FILES[1]), "volume")) {
            // Each {type:value} entry of a volume set is stored as sessions over 12 weeks. For
            // example, {CM:1.5} gives 1.5 × 12 = 18, kept under a key such as "L1CM-TD-TPCM". A
            // key collects one value per volume set that names it.
            Matcher m = Pattern.compile("\\{(\\w+):([\\d.]+)\\}").matcher(v.getTextContent());
            while (m.find()) {
                sessions.computeIfAbsent(v.getAttribute("etape") + v.getAttribute("composition") + m.group(1), k -> new HashSet<>())
                        .add(Math.round(Double.parseDouble(m.group(2)) * 12));
            }
        }
        int checked = 0;
        for (Element course : regularCourses(root)) {
            List<Element> parts = kids(course, "part");
            // The composition is rebuilt from the part labels in written order, such as CM-TD-TP,
            // and must be one the maquette lists.
            String composition = parts.stream().map(p -> p.getAttribute("label")).collect(Collectors.joining("-"));
            assertTrue(compositions.contains(composition), composition);
            for (Element part : parts) {
                // L1 gives no weeks of its own to CM and TD parts: they last the formation's 12 weeks
                if (label(course, 1).equals("L1") && !part.getAttribute("label").equals("TP")) {
                    assertTrue(sessions.get("L1" + composition + part.getAttribute("label"))
                            .contains(Long.parseLong(part.getAttribute("nrSessions"))), part.getAttribute("id"));
                    checked++;
                }
            }
        }
        // Fails if no L1 CM or TD part was checked, so the test cannot pass vacuously.
        assertTrue(checked > 0);
    }

    @Test
    void headcountsAreDrawnInTheIntervalsOfTheirFormation() throws Exception {
        // The position of a formation name in the maquette's formations text selects the formation
        // element at the same position in the headcount file. Both files must therefore list
        // formations in the same order.
        List<String> formations = matches("\\{(\\w+):", all(maquette, "formations").get(0).getTextContent());
        List<Element> intervals = all(xml(FILES[4]), "formation");
        // A summary line such as "formations : L1-f0 Effectif : 40" yields the name L1 and the
        // headcount 40.
        Matcher m = Pattern.compile("formations : (\\w+)-f\\d+ Effectif : (\\d+)").matcher(resume);
        int sum = 0;
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            // Takes each number followed by a comma or a closing bracket. For example, [20,60]
            // gives 20 and 60. The headcount must lie between the smallest and the largest of
            // these, whatever their order.
            List<Integer> bounds = matches("(\\d+)[,\\]]", intervals.get(formations.indexOf(m.group(1))).getTextContent())
                    .stream().map(Integer::parseInt).toList();
            assertTrue(n >= bounds.stream().min(Integer::compare).get() && n <= bounds.stream().max(Integer::compare).get(), m.group());
            sum += n;
        }
        // The drawn headcounts together must equal the number of students written.
        assertEquals(sum, students.size());
    }

    @Test
    void everyStudentSitsInOneGroupAndInOneClassOfEachPartOfItsCourses() {
        Map<String, Integer> groupsOfStudent = new HashMap<>();
        for (Element group : all(root, "group")) {
            // Meal classes are left out here; assertMeals checks them separately.
            List<String> classes = refs(group, "class").stream().filter(c -> !c.contains("-repas")).toList();
            Set<String> courses = classes.stream().map(c -> courseOfClass(c).getAttribute("id")).collect(Collectors.toSet());
            for (String course : courses) {
                for (Element part : kids((Element) byId.get(course), "part")) {
                    // For each course the group touches, the group must hold exactly one class of
                    // every part, not just of the parts it happened to reach.
                    assertEquals(1, all(part, "class").stream().filter(c -> classes.contains(c.getAttribute("id"))).count(),
                            group.getAttribute("id") + " in " + part.getAttribute("id"));
                }
            }
            for (String c : classes) {
                String parent = byId.get(c).getAttribute("parent");
                // A parent class, when one is set, must belong to the same group.
                assertTrue(parent.isEmpty() || classes.contains(parent), c + " has parent " + parent + " of another group");
            }
            for (String student : refs(group, "student")) {
                groupsOfStudent.merge(student, 1, Integer::sum);
                List<String> registered = refs(byId.get(student), "course").stream().filter(c -> !c.endsWith("-repas")).toList();
                assertEquals(courses, new HashSet<>(registered), student);
                // The set comparison alone would hide a duplicate registration, so the list size
                // is compared as well.
                assertEquals(courses.size(), registered.size(), student + " registered twice to a course");
            }
        }
        assertEquals(students.size(), groupsOfStudent.size());
        // Every student appears in exactly one group: none is missing, and none is counted twice.
        assertTrue(groupsOfStudent.values().stream().allMatch(n -> n == 1));
        // At least one class must have a parent that resolves, so the parent check above is not
        // vacuous.
        assertTrue(all(root, "class").stream().anyMatch(c -> byId.containsKey(c.getAttribute("parent"))));
    }

    @Test
    void teachersOfTheDepartmentCoverEveryPart() {
        List<String> departements = matches("\\{(\\w+):", all(maquette, "departements").get(0).getTextContent());
        Set<String> teacherDepartements = new HashSet<>();
        for (Element teacher : all(kids(root, "teachers").get(0), "teacher")) {
            teacherDepartements.add(label(teacher, 1));
        }
        assertEquals(new HashSet<>(departements), teacherDepartements);
        for (Element course : regularCourses(root)) {
            for (Element part : kids(course, "part")) {
                Element allowed = kids(part, "allowedTeachers").get(0);
                int sum = 0;
                for (Element teacher : kids(allowed, "teacher")) {
                    // The teacher's department, at label index 1, must be the course's department,
                    // at label index 0.
                    assertEquals(label(course, 0), label(byId.get(teacher.getAttribute("refId")), 1));
                    sum += Integer.parseInt(teacher.getAttribute("nrSessions"));
                }
                // Teacher sessions must cover every class. For example, 12 sessions × 3 classes ×
                // 1 sessionTeachers requires 36 sessions across the part's teachers.
                assertEquals(Integer.parseInt(part.getAttribute("nrSessions")) * all(part, "class").size()
                        * Integer.parseInt(allowed.getAttribute("sessionTeachers")), sum, part.getAttribute("id"));
            }
        }
    }

    @Test
    void partsGetRoomsOfTheTypesTheirFormationAllows() {
        Map<String, String> allowedRooms = new HashMap<>();
        for (Element e : all(maquette, "allowedRooms")) {
            // Entries look like {TD:[td,tp]}. They are keyed by etape plus part type, e.g. "L1TD"
            // maps to "td,tp".
            Matcher m = Pattern.compile("\\{(\\w+):\\[([\\w,]+)\\]\\}").matcher(e.getTextContent());
            while (m.find()) {
                allowedRooms.put(e.getAttribute("etape") + m.group(1), m.group(2));
            }
        }
        for (Element course : regularCourses(root)) {
            for (Element part : kids(course, "part")) {
                List<String> rooms = refs(kids(part, "allowedRooms").get(0), "room");
                assertFalse(rooms.isEmpty(), part.getAttribute("id"));
                for (String room : rooms) {
                    String[] label = byId.get(room).getAttribute("label").split(",");
                    // The last label field of a room is its type, and it must be one allowed for
                    // the etape and part type.
                    assertTrue(Arrays.asList(allowedRooms.get(label(course, 1) + part.getAttribute("label")).split(","))
                            .contains(label[label.length - 1]), part.getAttribute("id") + " in " + room);
                    // L1 has no department rooms of its own: a room of a department serves that department
                    assertTrue(!label(course, 1).equals("L1") || label.length == 2 || label[0].equals(label(course, 0)), room);
                }
            }
        }
        // Each department of the maquette must own a room labelled <department>,room,tp.
        for (String departement : matches("\\{(\\w+):", all(maquette, "departements").get(0).getTextContent())) {
            assertTrue(all(kids(root, "rooms").get(0), "room").stream()
                    .anyMatch(r -> r.getAttribute("label").equals(departement + ",room,tp")), departement);
        }
    }

    @Test
    void everyCourseWithCmAndTdGetsItsSequencedRule() {
        Set<String> sequenced = new HashSet<>();
        for (Element rule : all(root, "rule")) {
            // Maps each selector's part id to the part's parent course. All selectors of one rule
            // must point into a single course.
            Set<String> courses = all(rule, "selector").stream()
                    .map(s -> byId.get(matches("\\(id,=,([^)]+)\\)", s.getAttribute("filters")).get(0)).getParentNode())
                    .map(c -> ((Element) c).getAttribute("id")).collect(Collectors.toSet());
            assertEquals(1, courses.size());
            if (all(rule, "constraint").get(0).getAttribute("name").equals("sequenced")) {
                sequenced.addAll(courses);
            }
        }
        Set<String> withCmAndTd = regularCourses(root).stream()
                .filter(c -> kids(c, "part").stream().map(p -> p.getAttribute("label")).toList().containsAll(List.of("CM", "TD")))
                .map(c -> c.getAttribute("id")).collect(Collectors.toSet());
        assertFalse(withCmAndTd.isEmpty());
        // With the shipped rule file, the courses with a sequenced rule must be exactly the
        // courses having both CM and TD parts, no more and no fewer.
        assertEquals(withCmAndTd, sequenced);
    }

    /** each group has one meal class a day, its own (per group) or the formation's; its students are registered to the meal */
    static void assertMeals(Element root, boolean perGroup) {
        // The formation is the part of the group id before "-G".
        Map<String, List<Element>> groupsOfFormation = all(root, "group").stream()
                .collect(Collectors.groupingBy(g -> g.getAttribute("id").split("-G")[0]));
        Map<String, Element> ids = all(root, "*").stream().filter(e -> e.hasAttribute("id"))
                .collect(Collectors.toMap(e -> e.getAttribute("id"), e -> e));
        groupsOfFormation.forEach((formation, groups) -> {
            // Each formation's meal course is found by the id T<formation>-c0-repas and must have
            // five parts, one per day.
            Element meal = ids.get("T" + formation + "-c0-repas");
            assertEquals(5, kids(meal, "part").size());
            for (Element part : kids(meal, "part")) {
                List<String> classes = all(part, "class").stream().map(c -> c.getAttribute("id")).toList();
                // Per group, each day has one class per group; otherwise it has a single class
                // shared by the whole formation.
                assertEquals(perGroup ? groups.size() : 1, classes.size());
                Set<String> taken = new HashSet<>();
                for (Element group : groups) {
                    List<String> mine = refs(group, "class").stream().filter(classes::contains).toList();
                    assertEquals(1, mine.size());
                    taken.addAll(mine);
                    refs(group, "student").forEach(s -> assertTrue(refs(ids.get(s), "course").contains(meal.getAttribute("id"))));
                }
                // Every meal class of the day must be taken by at least one group.
                assertEquals(classes.size(), taken.size());
            }
        });
    }

    @Test
    void everyGroupHasItsOwnMealClassEachDay() {
        assertMeals(root, true);
    }

    @Test
    void everyReferenceResolvesAndTheSummaryIsWritten() {
        for (Element e : all(root, "*")) {
            for (String attribute : new String[] {"refId", "parent"}) {
                // Each refId and each parent attribute must name an id of the instance. An empty
                // attribute value would also fail, since no element has that id.
                assertTrue(!e.hasAttribute(attribute) || byId.containsKey(e.getAttribute(attribute)), e.getAttribute(attribute));
            }
        }
        assertTrue(resume.startsWith("nrStudents = " + students.size() + ", nrGroupes = " + all(root, "group").size()));
        // an edge of the class graph counts in the degree of both its classes
        int nrClasses = Integer.parseInt(matches("nrClasses =(\\d+)", resume).get(0));
        double density = Double.parseDouble(matches("gdcClass = ([\\d.E-]+)", resume).get(0));
        // The average degree must equal density × (nrClasses − 1). For example, a density of 0.1
        // with 11 classes gives 1.0. The tolerance absorbs rounding in the printed values.
        assertEquals(density * (nrClasses - 1), Double.parseDouble(matches("calculateAverageDegree\\(edges\\)=([\\d.E-]+)", resume).get(0)), 1e-9);
    }

    @Test
    void fixedRoomsTeachersOneMealClassPerFormationAndDepartmentRooms() throws Exception {
        Path fixed = Paths.get("target/fixed.xml");
        // Edits the maquette text: fixed counts of 20 rooms and 12 teachers replace the auto
        // settings, meals become per formation, L2's TP line becomes an L1 TD line needing 2 tp
        // rooms, and a common course named R&D is added with chance 1.0. R&D is written R&amp;D so
        // the file stays valid XML. A replace whose text is absent changes nothing, and the
        // assertions below then fail.
        Files.writeString(fixed, Files.readString(Paths.get(FILES[0]))
                .replace("nrRooms=\"auto:0.5\"", "nrRooms=\"20\"")
                .replace("<teachers>auto:0.5</teachers>", "<teachers>12</teachers>")
                .replace("perGroupOrFormation=\"1\"", "perGroupOrFormation=\"0\"")
                .replace("<etape id=\"L2\">{TP:2:[tp]:0.5}</etape>", "<etape id=\"L1\">{TD:2:[tp]:1.0}</etape>")
                .replace("<commun id=\"MATH\" nrCours=\"1\" probability=\"0.5\">", "<commun id=\"R&amp;D\" nrCours=\"1\" probability=\"1.0\">"));
        // Job "fixed" with seed 3 writes to its own files, so byId and the shipped output are left
        // as they were.
        Element instance = run(fixed.toString(), "fixed", 3);
        assertEquals(20, kids(kids(instance, "rooms").get(0), "room").size());
        assertEquals(12, kids(kids(instance, "teachers").get(0), "teacher").size());
        assertMeals(instance, false);
        // each L1 formation shares a course of R&D, whose label is escaped in the instance
        assertEquals(matches("formations : (L1)-f", Files.readString(output("fixed", "_resume.txt").toPath())).size(),
                all(instance, "course").stream().filter(c -> c.getAttribute("label").equals("L1,R&D")).count());
        List<Element> infoL1Td = regularCourses(instance).stream().filter(c -> c.getAttribute("label").equals("INFO,L1"))
                .flatMap(c -> kids(c, "part").stream()).filter(p -> p.getAttribute("label").equals("TD")).toList();
        assertFalse(infoL1Td.isEmpty());
        Map<String, Element> rooms = kids(kids(instance, "rooms").get(0), "room").stream()
                .collect(Collectors.toMap(r -> r.getAttribute("id"), r -> r));
        for (Element part : infoL1Td) {
            List<String> own = refs(part, "room");
            // Each INFO L1 TD part gets exactly the 2 rooms, all of type tp, that the edited etape
            // line asks for.
            assertEquals(2, own.size());
            assertTrue(own.stream().allMatch(r -> rooms.get(r).getAttribute("label").endsWith(",tp")), part.getAttribute("id"));
        }
    }
}
