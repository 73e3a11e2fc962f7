package ixnoTro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import leriaObjects.Course;
import leriaObjects.Part;

import valleRo.ValleRo;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solution;
import org.chocosolver.solver.Solver;
import org.chocosolver.solver.variables.IntVar;

public class EntryDataGroup {
    
    // GENERAL INFORMATIONS ABOUT ENTRY DATA
    
    public ValleRo mg;
    public int nr_formations;
    public int nr_courses;
    public int nr_parts;
    public int nr_type;
    public int diff_type = 2; //precise the difference between each size group in a type 
    public int nr_students;
    // adjusted size for each type, have to be adapted when we have more types : 
    public int[] size_of_type = {200 , 40 , 20}; 
    // Size {CM , TD , TP };
    
    
    // RELATIONS INFORMATIONS ABOUT ENTRY DATA
    
    public int[] part_typepart;             //size : nr_parts
    public int[] part_course;               //size : nr_parts
    public int[] part_formation;            //size : nr_parts
    public int[] course_formation;          //size : nr_course
    
    public ArrayList<ArrayList<Integer>> formation_courses; // index : nr_formations
    public int[] formation_nrstudents;      // index : nr_formations
    public ArrayList<ArrayList<Integer>> course_parts;      // index : nr_course
    public ArrayList<ArrayList<Integer>> formation_parts;   // index : nr_formations
    public int[] formationMinSizeGroups ;    // minStudentsSize for each formation 
    public int[]  potClass;                 // number of potential class that we can have for each parts 
    public int[]  residuStudents;           // rest of students after division of the size of the type (for each part)
    public int[]  studentsSup;              // give the distribution of students with the rest part
    public int[]  addClass;                 // 1 for each part which has a new class created from rest of students, 0 otherwise
    public int[]  allClasses;               // allClasses for each parts 
    public int[]  formationNrGroups;        // number of Groups for formation
    public int[]  partNrGroupClass ;        // number of groups for each class of a part
    public int    nrClasses;
    public int    nrGroups;
    public int[] setPossibleSize;
    public ArrayList<ArrayList<Integer>>   formationGroups;      // size : nr_formations for each formation indicate which groups can be used 
    public ArrayList<ArrayList<Integer>>   partClasses;          // size : nr_parts for each part indicate which classes can be treated for each parts
    public int[]                           classPart;
    public int[]                           classFormation;
    public ArrayList<ArrayList<Integer>> formationMinSizePart;
    
    
    // CHOCO VARIABLES
    public Model model;
    public ArrayList<ArrayList<IntVar>>     group_pop;
    public Solution solution;
    
    //INFORMATION ABOUT PEDAGOGIC MODE
    public String[] modePed = {"CM" , "CMTD" , "TP"}; //size : 3
    
    // SOLUTIONS 
    public ArrayList<ArrayList<Integer>> group_pop_sol; //index : formation



    public EntryDataGroup(ValleRo mg){
        this.mg = mg;
        nr_formations = mg.getFormations().length;
        nr_courses = mg.getCourses().size();
        nr_parts = mg.getParts().size();
        nr_students = Arrays.stream(mg.getFormations()).mapToInt(u -> u.getNrStudents()).reduce(0, (red,e) -> red+e);

        part_typepart = mg.getParts().stream().map(u -> u.getModPedagogique())
                .mapToInt(u -> {
                    // Any mode other than CM, CMTD or TD maps to type 2.
                    if (u.equals("CM")) { return 0;}
                    else if (u.equals("CMTD") || u.equals("TD")) {return 1;}
                    else {return 2;}
                     }
                        ).toArray(); //0 for CM - 1 for TD - 2 for TP
        formation_courses = new ArrayList<>();
        course_parts = new ArrayList<>();
        formation_parts = new ArrayList<>();
        
        part_course = new int[nr_parts];
        part_formation = new int[nr_parts];
        course_formation = new int[nr_courses];
        
        // Formation, course and part ids are 1-based, so arrays are read at id-1. Part ids come
        // from this traversal order but index part_typepart, which follows mg.getParts() order, so
        // the two orders are assumed to match. The traversal must not yield more parts or courses
        // than the array sizes.
        int partCount = 1;
        int courseCount = 1;
        ArrayList<Integer> tmpPart;
        for (int i = 0 ; i < nr_formations ; i++) {
            ArrayList<Integer> tmp = new ArrayList<>();
            tmpPart = new ArrayList<Integer>();
            for (Course c : mg.getFormations()[i].getCourses()) {
                tmp.add(courseCount);
                ArrayList<Integer> cTmpPart = new ArrayList<>();
                for (Part p : c.getParts()){
                    tmpPart.add(partCount);
                    cTmpPart.add(partCount);
                    part_course[partCount-1] = courseCount;
                    part_formation[partCount-1] = i+1;
                    partCount++;
                }
                course_parts.add(cTmpPart);
                course_formation[courseCount-1] = i+1;
                courseCount++;
            }
            formation_courses.add(tmp);
            formation_parts.add(tmpPart);
            
        }
        formation_nrstudents = Arrays.stream(mg.getFormations()).mapToInt(u -> u.getNrStudents()).toArray();
        // the minimal group size condition for each group consider the max size type requiered for the formation
        formationMinSizeGroups = formation_parts.stream().mapToInt(u -> size_of_type[u.stream().mapToInt(k -> part_typepart[k-1] ).max().getAsInt()]).toArray();
        // we obtain the number of potential class that we can attribute for each parts 
        potClass = IntStream.range(0,nr_parts).map(u -> {int k = formation_nrstudents[part_formation[u]-1] / size_of_type[part_typepart[u]];
                                                      if (k != 0) {return k;} else {return 0;}
                 }
                 ).toArray();
        // we caluated the resitu of students : 
        residuStudents = IntStream.range(0,nr_parts).map(u -> (formation_nrstudents[part_formation[u]-1] % size_of_type[part_typepart[u]])).toArray();
        // we have to separate the students who are not condidered in the potential class by create new class for all part
        studentsSup = IntStream.range(0,nr_parts).map(u -> { if (potClass[u] > 0 ) { return residuStudents[u] / potClass[u];} else { return residuStudents[u];}
        }

        ).toArray();

        IntStream.range(0,nr_parts).map(u -> { if (residuStudents[u] <= 0 ) { return 1;} else { return 0;}}).toArray();
        // The right side recomputes potClass, so an extra class is added only when the residue
        // exceeds the number of full classes. Example: residue 5 > 1 gives addClass 1 and
        // allClasses 2.
        addClass = IntStream.range(0,nr_parts).map(u -> { if (residuStudents[u] <= formation_nrstudents[part_formation[u]-1] / size_of_type[part_typepart[u]]  ) { return 0;} else { return 1; } }).toArray();
        allClasses = IntStream.range(0,nr_parts).map(u -> {return potClass[u] + addClass[u];}).toArray();
        // A formation needs as many groups as its most divided part. A formation without parts
        // throws.
        formationNrGroups = IntStream.range(0,nr_formations).map(u -> {return formation_parts.get(u).stream().mapToInt(k -> allClasses[k-1]).max().getAsInt();}).toArray();
        // This is the ceiling of allClasses / formationNrGroups. Example: 3 classes over 2 groups
        // gives 2.
        partNrGroupClass = IntStream.range(0,nr_parts).map(u -> { return 1 + ((allClasses[u]-1) / formationNrGroups[part_formation[u]-1]) ;}).toArray();
        nrClasses = Arrays.stream(allClasses).reduce(0, (r,e) -> r+e);
        nrGroups = Arrays.stream(formationNrGroups).reduce(0, (r,e) -> r+e);

        //creation of a list of possible size of groups 
        setPossibleSize = new int[size_of_type.length * (diff_type+1)];
        int k = 0;
        for (int i = 0 ; i < size_of_type.length; i++) {
            for (int j = 0 ; j <= diff_type ; j++) {
                setPossibleSize[k] = size_of_type[i] + j;
                k++;
            }
        }

        // we associate to each formation the possible groups

        formationGroups = new ArrayList<>();
        // Group ids run on across formations. Example: with 2 groups in the first formation, the
        // second starts at 3.
        int group = 1;
        for (int i = 0 ; i < nr_formations ; i++) {
            ArrayList<Integer> tmp = new ArrayList<Integer>();
            for (int j = 0 ; j < formationNrGroups[i] ; j++) {
                tmp.add(group);
                group++;
            }
            formationGroups.add(tmp);
        }
        // we associate to each parts the possible classes 
        partClasses = new ArrayList<>();
        classPart = new int[nrClasses];

        // Class ids are global and 1-based, and classPart[c-1] holds the part id of class c.
        int classe = 1;
        for (int i = 0 ; i < nr_parts ; i++) {
            ArrayList<Integer> tmp = new ArrayList<Integer>();
            for (int j = 0 ; j < allClasses[i] ; j++) {
                tmp.add(classe);
                classPart[classe-1] = i+1;
                classe++;
            }
            partClasses.add(tmp);
        }
        classFormation = Arrays.stream(classPart).map(u -> part_formation[u-1]).toArray();

        formationMinSizePart = new ArrayList<>();
        for (int f = 0 ; f < nr_formations ; f++) {
            ArrayList<Integer> tmp = new ArrayList<>();
            for (int p = 0 ; p < formation_parts.get(f).size() ; p++) {
                int part = formation_parts.get(f).get(p)-1;
                // Holds each type index once, in first-seen order.
                if (!tmp.contains(part_typepart[part])) {
                    tmp.add(part_typepart[part]);
                }
            }
            formationMinSizePart.add(tmp);
        }
        constraint();
    }
    
             
             
    public void constraint(){
        model = new Model();
        
        // VARIABLES BASE
        
        group_pop = new ArrayList<>();
        for (int i = 0 ; i < nr_formations ; i++){
            ArrayList<IntVar> vars = new ArrayList<>();
            // Group 0 is fixed at 0 so that list index j is group number j (1..formationNrGroups).
            // It adds nothing to the population sum.
            IntVar tmpVar = model.intVar("f"+i+"_g"+0, 0);
            vars.add(tmpVar);
            for (int j = 1 ; j <= formationNrGroups[i] ; j++){
                // The domain upper bound is the largest type size plus diff_type (202). Tighter
                // per-formation bounds are posted below.
                IntVar tmp = model.intVar("f"+i+"_g"+j , 1 , size_of_type[0]+diff_type) ; 
                vars.add(tmp);
            }
            group_pop.add(vars);           
        }
        
        // CONTRAINTE POPULATION
        for (int f = 0 ; f < nr_formations ; f++) {
            model.sum(group_pop.get(f).stream().toArray(IntVar[]::new) , "=",
                    model.intVar("nrSutdents_f"+f, formation_nrstudents[f])).post();
        }
        
        // CONSTRAINTES ON EACH CLASS TO SEE IF ADDITIONNAL GROUPS ARE USED OR NOT 
        
        for (int i = 0 ; i < nr_formations ; i++){
            IntVar[] u = group_pop.get(i).stream().toArray(i1 -> new IntVar[i1]);
            for (int j = 1 ; j < u.length ; j++ ) {
                // getClassMinForFormation returns a 0-based part index, which is how addClass is
                // indexed. A formation with no parts gives -1 here and fails. When that part gets
                // an extra class, groups get no diff_type slack above the size limit.
                if (addClass[getClassMinForFormation(i)] == 1 ) { //if addClass is equal to 1 for a class of the formation, there is no balancing between groups
                    // Lower bound is the floor of an even split. Example: 45 students in 2 groups
                    // gives d = 22, so sizes such as 22 and 23 satisfy the sum.
                    int d = formation_nrstudents[i]/formationNrGroups[i];
                    (u[j]).ge(d).post();
                    (u[j]).le(formationMinSizeGroups[i]).post();
                } else {
                    int d = formation_nrstudents[i]/formationNrGroups[i];
                    (u[j]).ge(d).post();
                    (u[j]).le(formationMinSizeGroups[i] + diff_type).post();
                }
            }
        }
        Solver s = model.getSolver();
        solution= s.findSolution();
        // findSolution returns null when the constraints cannot be met, for example when a
        // formation has zero groups but has students.
        if (solution == null) {
            throw new IllegalStateException("Sectionnement des étudiants impossible");
        }
        if (solution.exists()){
            System.out.println("Sectionnement des étudiants possible");
            //recuperation de la solution pour exercices dans autres classes
            group_pop_sol = new ArrayList<>();
            // Each formation's row starts with the fixed 0 of group 0.
            for (int i = 0 ; i < group_pop.size() ; i++) {
                ArrayList<Integer> tmp = new ArrayList<>();
                tmp = group_pop.get(i).stream().map(u -> solution.getIntVal(u)).collect(Collectors.toCollection(ArrayList::new));
                group_pop_sol.add(tmp);
            } 
        }
                     
    }

    public int getClassMinForFormation(int f) {
        int min = -1;
        int id = -1;
        for (int j = 0; j < formation_parts.get(f).size(); j++) {
            // The strict comparison keeps the first part among ties for the highest type index.
            if (min < part_typepart[formation_parts.get(f).get(j) - 1]) {
                min = part_typepart[formation_parts.get(f).get(j) - 1];
                id = formation_parts.get(f).get(j)-1;
            }
        }
        return id;
    }
}
