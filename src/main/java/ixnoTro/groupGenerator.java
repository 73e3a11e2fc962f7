/*
 * Assigns each formation's student groups to the classes of its parts by solving a Choco
 * constraint model, then builds Group, Student and Class objects from the result. The constructor
 * creates one set variable per formation, part type and class and posts the partition and
 * population constraints on them. solve searches only those set variables and flattens each
 * class's set into global group numbers. creategroup must run before createClass. createClass
 * walks formations, courses and parts, gives each new class the groups stored at the same running
 * index of class_groups_sol, and then links students to groups and course references.
 */
package ixnoTro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import leriaObjects.Class;
import leriaObjects.Classes;
import leriaObjects.Course;
import leriaObjects.FormationUA;
import leriaObjects.Group;
import leriaObjects.Part;
import leriaObjects.Student;

import leriaTypes.UniqueId;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solution;
import org.chocosolver.solver.Solver;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.selectors.values.SetDomainMin;
import org.chocosolver.solver.search.strategy.selectors.variables.GeneralizedMinDomVarSelector;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.SetVar;

public class groupGenerator {
    public  int n;
    public Model model;
    public EntryDataGroup data;
    public ArrayList<ArrayList<IntVar>> group_pop;
    public ArrayList<ArrayList<IntVar> > class_groups_ext;
    /**
     * For each formation, by list index, maps a part type to that type's class set variables in
     * class order; each set holds the formation's 1-based local group numbers.
     */
    ArrayList<HashMap<Integer,ArrayList<SetVar>>> formation_part_class_groups;
    /**
     * One entry per class, in the order solve visits formations, parts and classes, each holding
     * global group numbers.
     */
    ArrayList<ArrayList<Integer> > class_groups_sol ;
    /**
     * Flat list of every class set variable, used as the search variables in solve.
     */
    ArrayList<SetVar> tampon ;
    public Solution solution;
    public IntVar[] sumsum;
    ArrayList<IntVar> constrainedSumSum ;
    /**
     * Filled in creation order, so group number n sits at index n-1; groupAddClass reads it that
     * way.
     */
    public ArrayList<Group> groups ;
    public ArrayList<Student> students ;

    public groupGenerator(EntryDataGroup e ){
        this.data=e;
        this.model=new Model();
        this.group_pop=new ArrayList<>();
        this.class_groups_ext=new ArrayList<>();
        this.formation_part_class_groups= new ArrayList<>();
        this.initSetVars();
        this.constraintSet();
    }
    public int nrClassesFormationType(int f ,int type){
        // Uses the first part of formation f with the given type; if no part has that type, the
        // array is empty and index 0 throws ArrayIndexOutOfBoundsException.
        int part = data.formation_parts.get(f).stream().filter(u->data.part_typepart[u-1] == type).mapToInt(u->u).toArray()[0];
        return data.allClasses[part-1];
    }


    private void initSetVars(){
        tampon = new ArrayList<>();
        for(int f =0 ; f< this.data.nr_formations;f++){
            HashMap<Integer,ArrayList<SetVar>> tmpHash = new HashMap<>();
            for(int pt : data.formationMinSizePart.get(f)){
                ArrayList<SetVar> tmp = new ArrayList<>();
                int nrclasses = nrClassesFormationType(f,pt);
                // k counts down from nrclasses, so class cl gets k = nrclasses - cl.
                int k=nrclasses;
                for(int cl= 0; cl < nrclasses;cl++) {
                    int nrMaxGroup =1+ (data.formationGroups.get(f).size()-1)/nrclasses;
                    int bornemin=cl;
                    // The domain of class cl runs from max(cl,1) to nrGroups + 1 - (nrclasses -
                    // cl). For example, 4 groups and 3 classes give {1,2}, {1,2,3} and {2,3,4}.
                    int bornemax = data.formationNrGroups[f] +2 - k;
                    k--;
                    if(bornemax>data.formationNrGroups[f]) bornemax=data.formationNrGroups[f] +1;
                    // When the formation has too few groups for its classes, the upper bound falls
                    // back to nrMaxGroup + 1 so that the range is not empty.
                    if(bornemax<2) bornemax= nrMaxGroup +1;
                    if(bornemin<1) bornemin=1;

                    // The empty lower bound and the candidate groups as upper bound leave the
                    // solver to choose which groups the class takes.
                    SetVar tmpVar = model.setVar("set_f"+f +"_p"+pt+"_cl"+cl, new int[]{}, IntStream.range(bornemin,bornemax).toArray());
                    tmp.add(tmpVar);
                    tampon.add(tmpVar);
                }
                tmpHash.put(pt,tmp);

            }
            formation_part_class_groups.add(tmpHash);
        }
    }

    /**
     * Builds the integer-variable form of the assignment: group populations per formation, with
     * slot 0 fixed to 0, and a fixed number of group-number slots per class.
     */
    private void initVariables(){
        for(int i=0 ; i<data.nr_formations;i++){
            ArrayList<IntVar> vars = new ArrayList<>();
            IntVar tmpVar = this.model.intVar("f"+i + "_g"+0 ,0 );
            vars.add(tmpVar);
            for (int j = 1; j <= this.data.formationNrGroups[i]; j++) {
                IntVar tmp =  model.intVar("f"+i + "_g"+j ,1, data.size_of_type[0]+data.diff_type);
                vars.add(tmp);
            }
            this.group_pop.add(vars);
        }

        for(int i=0;i<data.nrClasses;i++){
            ArrayList<IntVar> tmpVars =new ArrayList<>();
            int nrGroupsForm = this.data.formationNrGroups[data.classFormation[i]-1];
            // The slot count is the ceiling of groups over the part's classes, for example 1 +
            // (5-1)/2 = 3 for 5 groups and 2 classes.
            int nrMaxGroup =1+ (data.formationGroups.get(data.classFormation[i]-1).size()-1)/data.partClasses.get(data.classPart[i]-1).size();
            for(int j =0;j<nrMaxGroup;j++){
                IntVar tmpVar = this.model.intVar("C"+i+"_gd"+j,0,nrGroupsForm+1);
                tmpVars.add(tmpVar);
            }
            this.class_groups_ext.add(tmpVars);

        }
    }


    /**
     * Returns the 0-based index of the formation's part with the largest type value (the first
     * such part on ties), or -1 if the formation has no parts.
     */
    public int getClassMinForFormation(int f){
        int min=-1,id=-1;
        for(int j=0 ; j< data.formation_parts.get(f).size();j++){
            if(min<data.part_typepart[data.formation_parts.get(f).get(j)-1]){
                min=data.part_typepart[data.formation_parts.get(f).get(j)-1];
                id=data.formation_parts.get(f).get(j)-1;
            }
        }
        return id ;
    }

    private void  constraint(){

        for(int f =0;f<data.nr_formations;f++){
            //sum nrstudent
            this.model.sum(
                    this.group_pop.get(f).stream().toArray(IntVar[]::new),
                    "=",
                    this.model.intVar("nrSutdents_f"+f,data.formation_nrstudents[f])
            ).post();
        }

        //size group
        for (int i = 0; i < data.nr_formations; i++) {
            IntVar[] popVars = this.group_pop.get(i).stream().toArray(IntVar[]::new);
                for(int j=1;j<popVars.length;j++ ){
                    // When addClass is 1 for that part, a group may not exceed
                    // formationMinSizeGroups; otherwise diff_type more is allowed. The floor is
                    // students over groups, so 100 students and 3 groups give 33.
                    if(this.data.addClass[getClassMinForFormation(i)] ==1){
                        int d = this.data.formation_nrstudents[i]/this.data.formationNrGroups[i];
                        popVars[j].ge(d).post();
                        popVars[j].le(this.data.formationMinSizeGroups[i]).post();
                    }else {
                        int d = this.data.formation_nrstudents[i]/this.data.formationNrGroups[i];
                        popVars[j].ge(d).post();
                        popVars[j].le(this.data.formationMinSizeGroups[i] + data.diff_type ).post();
                    }
                }
        }
        sumsum = new IntVar[this.data.nrClasses];
        for(int i=0;i<data.nrClasses;i++){
            //constrait sum class
            IntVar[] constrainedSum = new IntVar[class_groups_ext.get(i).size()];
            int formationOfClass = data.classFormation[i]-1;
            for (int j=0;j< class_groups_ext.get(i).size();j++){
                constrainedSum[j] = model.intVar("sumc"+i+"j"+j,0,data.size_of_type[0]+data.diff_type);
                int[] res = data.group_pop_sol.get(formationOfClass).stream().mapToInt(u->u).toArray();
                // A slot's population is read from the fixed group_pop_sol at the slot's group
                // number, so a slot holding 0 reads position 0.
                model.element(constrainedSum[j],res,class_groups_ext.get(i).get(j),0).post();
            }
            //max size per class
            int size = data.size_of_type[data.part_typepart[data.classPart[i]-1]]+10;
            // A class may hold its type size plus a margin of 10.
            model.sum(constrainedSum,"<=",model.intVar(size)).post();
            // sum class
            sumsum[i] = this.model.intVar(0,2000);
            this.model.sum(constrainedSum,"=",sumsum[i]).post();
        }


        for(int j=0;j<data.nrClasses;j++){
            // A single slot must hold a real group; with several slots, only the nonzero group
            // numbers must differ.
            if(class_groups_ext.get(j).size()==1){
                class_groups_ext.get(j).get(0).ge(this.model.intVar(1)).post();
            }else {
                IntVar[] allDiffVars = class_groups_ext.get(j).stream().toArray(IntVar[]::new);
                model.allDifferentExcept0(allDiffVars).post();
            }
        }

        for(int i=0 ; i < data.nr_parts;i++){
            //#### determiner les classes d'une part particuliere###
            ArrayList<IntVar> vars = new ArrayList<>();
            for(int j =0; j< data.partClasses.get(i).size();j++){
                int classe = data.partClasses.get(i).get(j)-1;

                for(int k=0;k<class_groups_ext.get(classe).size();k++){
                    vars.add(class_groups_ext.get(classe).get(k));
                }
            }
            IntVar[] groupVars = vars.stream().toArray(IntVar[]::new);
            int nrgroup = data.formationNrGroups[data.part_formation[i] -1];
            int[] values =  IntStream.range(0,nrgroup+1).map(u->u).toArray();

            IntVar[] gccCount = new IntVar[values.length];
            gccCount[0]=this.model.intVar(0,1000);
            for(int ii=1;ii<values.length;ii++){
                gccCount[ii]=this.model.intVar(1);
            }
            System.out.println("tt "+groupVars.length + " couGcc "+gccCount.length  +" t "+values.length );

            // Value 0 may appear any number of times, but each group 1..nrgroup must appear
            // exactly once among the slots of the part's classes. As a result, every group falls
            // into exactly one class of that part.
            model.globalCardinality(groupVars,values,gccCount,false).post();
        }

        // parts of the same type in a formation get the same groups class by class
        for(int f=0;f < data.nr_formations;f++){
            for(int st=0;st<data.size_of_type.length;st++){
                int type = st;
                int[] parts = data.formation_parts.get(f).stream().filter(u->data.part_typepart[u-1] == type).mapToInt(u->u).toArray();
                if(parts.length>1){
                    for(int cl=0;cl<data.partClasses.get(parts[0]-1).size();cl++){
                        // The slot count is taken from the first class of the first part. Slot k
                        // of class cl is made equal across all parts of the type.
                        for(int k=0;k<class_groups_ext.get(data.partClasses.get(parts[0]-1).get(0)-1).size();k++){
                            IntVar[] sameVars = new IntVar[parts.length];
                            for(int p=0;p<parts.length;p++){
                                sameVars[p]=class_groups_ext.get(data.partClasses.get(parts[p]-1).get(cl)-1).get(k);
                            }
                            model.allEqual(sameVars).post();
                        }
                    }
                }
            }
        }
    }

    public void constraintSet(){

        this.constrainedSumSum = new ArrayList<>();
        //variable formation x  class x groups
        for(int f=0;f<data.nr_formations;f++){

            for(int pt :data.formationMinSizePart.get(f)){
                int nrclasses = nrClassesFormationType(f,pt);
                for(int cl= 0; cl < nrclasses;cl++) {
                    // nrMaxGroup is the same ceiling as in initSetVars and caps how many groups
                    // one class may take.
                    int nrMaxGroup =1+ (data.formationGroups.get(f).size()-1)/nrclasses;
                    //max size
                    model.notEmpty(this.formation_part_class_groups.get(f).get(pt).get(cl)).post();
                    // Each class gets between 1 and nrMaxGroup groups.
                    this.formation_part_class_groups.get(f).get(pt).get(cl).setCard(model.intVar(1,nrMaxGroup));
                    int[] res = data.group_pop_sol.get(f).stream().mapToInt(u->u).toArray();
                    int minsize = data.group_pop_sol.get(f).stream().mapToInt(u->u).min().getAsInt();
                    int size = data.size_of_type[pt]+10;
                    IntVar tmpCons = model.intVar("sumc"+f+"pt"+pt+"cl"+cl,minsize,size);
                    constrainedSumSum.add(tmpCons);
                    // Set values index res directly, so group g contributes group_pop_sol[f][g].
                    // The class total must lie between the smallest entry of that list and the
                    // type size plus 10.
                    model.sumElements(this.formation_part_class_groups.get(f).get(pt).get(cl),res,tmpCons).post();
                }
                //allifferent for clas part formation => par exemple tout les clas dans une formation ont diff groups
                SetVar[] classSets = this.formation_part_class_groups.get(f).get(pt).stream().toArray(SetVar[]::new);
                //union of classes = nr groups
                model.union(classSets,model
                        .setVar(IntStream
                              .range(1, data.formationNrGroups[f]+1)
                               .toArray()))
                        .post();
                // With a single class, the union alone forces it to hold every group.
                if(classSets.length>1){
                    model.allDisjoint(classSets).post();
                }

            }
        }



    }
    /**
     * Returns true when the formation has more than one part of the given type.
     */
    public boolean part2type1(int formation,int type){
        int[] parts =this.data.formation_parts.get(formation).stream().filter(u->this.data.part_typepart[u-1] == type).mapToInt(u->u).toArray();
        if(parts.length>1){
            return true;
        }else{return false;}

    }


    public void solve(){
        Solver s = this.model.getSolver();

        // Picks a set variable by generalized smallest domain, then first tries including its
        // smallest candidate group.
        s.setSearch(Search.setVarSearch(
                new GeneralizedMinDomVarSelector(),
                new SetDomainMin(), true,
                tampon.stream().toArray(SetVar[]::new)));

        // findSolution returns null when no assignment satisfies the constraints, and nothing is
        // then filled in.
        this.solution = s.findSolution();
        if(this.solution != null){
            System.out.println("Affectation des groupes possibles");
            this.class_groups_sol = new ArrayList<>();
            for(int f=0;f<this.data.nr_formations;f++){
                // Sets are looked up by the part's type, so parts of the same type in a formation
                // share groups. A part's class count must not exceed that type's set count.
                for(int part :this.data.formation_parts.get(f)){
                    for(int cl=0;cl<this.data.partClasses.get(part-1).size();cl++){
                        // Local group u becomes u - 1 plus the formation's first global group
                        // number; for example, local 2 with first group 7 gives 8.
                        int form = f;
                        // map the local group numbers to global group numbers
                        ArrayList<Integer> tmp = Arrays.stream(
                                solution.getSetVal(
                                        this.formation_part_class_groups.
                                                get(f).
                                                get(this.data.part_typepart[part-1]).get(cl)) )
                                .mapToObj(u-> u-1 + this.data.formationGroups.get(form).get(0).intValue())
                                .collect(Collectors.toCollection(ArrayList::new));
                        // createClass reads these entries through countClass, so its walk must
                        // visit classes in this same order.
                        class_groups_sol.add(tmp);
                    }
                }
            }
        }
    }

    /**
     * Creates one Group per entry of group_pop_sol after index 0, each with that many new
     * students.
     */
    public void creategroup(){
        int countGroup = 1 ;
        this.groups = new ArrayList<>();
        this.students = new ArrayList<>();
        for(int f=0;f<data.mg.getFormations().length;f++){
            for(int gi=1;gi<data.group_pop_sol.get(f).size();gi++){
                // countGroup runs from 1 across all formations, so group numbers line up with the
                // indices used by groupAddClass.
                Group g  = new Group(data.mg.getFormations()[f].getId()+"-G"+countGroup,new ArrayList<>(),new ArrayList<Student>());
                for(int j=0;j<data.group_pop_sol.get(f).get(gi);j++){
                    this.students.add(new Student("S"+(Student.nextId()+1),"Student"+Student.getCount(),new ArrayList<>()));
                    g.addStudent("S"+Student.getCount());
                }
                this.groups.add(g);
                data.mg.getFormations()[f].addGroup(g);
                countGroup++;
            }
        }
    }

    public void parseStudent(ArrayList<Student> students){
        for(Student student : students){
            // find class belongs to student
            for(Group group : this.groups){
                // A student is matched by its id string; a student listed in several groups
                // collects course references from all of them.
                if(group.getStudents().contains(student.getId().getId())){
                    // get classes belongs to one student
                    for(String c : group.getClasses()){
                        // The bracket is a regex character class, so the split cuts at the first
                        // "-p" followed by any one of C, M, D, T, P or a comma. The part before
                        // that cut is looked up.
                        student.addCourseRefId(UniqueId.find(c.split("-p[CM,CMTD,TP,TD]")[0]));
                    }
                    group.addStudentsObj(student);
                }
            }

        }
    }

    /**
     * Maps the global group numbers stored at index cli to Group objects and attaches class c to
     * each of them.
     */
    public void groupAddClass(int cli,Class c ){
        ArrayList<Group> gs = this.class_groups_sol
                .get(cli)
                .stream()
                .mapToInt(u->u-1)
                .mapToObj(u->this.groups.get(u))
                .collect(Collectors.toCollection(ArrayList::new));
        for(Group g : gs){
            if(c.getParent_bool()){
                for(Class clP : g.getClassObj()){
                    // Drops the last "-" segment of an existing class id. For example, "X-p1-c2"
                    // becomes "X-p1" and can then match c's parent part.
                    String[] uu = clP.getId().getId().split("-");
                    String v=String.join("-",IntStream.range(0,uu.length-1).mapToObj(u->uu[u]).toList());
                    if(v.equals(c.getParent().getId())){

                        // Repoints the parent from a part to the concrete class of that part in
                        // the same group. The parent class must already be in the group, and when
                        // several groups match, the last one wins.
                        c.setParent(clP.getId());

                    }
                }
            }
            // The same Class object is added to every group in its set.
            g.addClass(c.getId().getId());
            g.addClassObj(c);
        }
    }

    public void createClass(ArrayList<FormationUA> formations){
        // Maps a teaching modality to a size type index, and the same index keys
        // formation_part_class_groups.
        HashMap<String, Integer> modalitePedagogiqueType = new HashMap<String, Integer>();
        modalitePedagogiqueType.put("CM", 0);
        modalitePedagogiqueType.put("CMTD", 1);
        modalitePedagogiqueType.put("TD", 1);
        modalitePedagogiqueType.put("TP", 2);
        int countClass = 0;
        for(int formation =0; formation < formations.size() ; formation++){

            for(  Course course : formations.get(formation).getCourses()){
                for(int part =0;part < course.getParts().size();part++){
                    Part pp = course.getParts().get(part);
                    // An unlisted modality makes get return null, and unboxing that null throws
                    // NullPointerException.
                    int ppmod = modalitePedagogiqueType.get(pp.getModPedagogique());
                    Classes classes = new Classes(new ArrayList<Class>(),data.size_of_type[ppmod] );
                    Class c;


                    // The class count comes from the model's sets for this formation index and
                    // type, so formations must line up by index with the model.
                    for(int classNum=1;classNum <=this.formation_part_class_groups.get(formation).get(ppmod).size();classNum++){
                        String idClass = pp.getId().getId()+"-c"+classNum;
                        if(pp.getParent().equals("")){
                            c  = new Class(idClass,pp.getLabel()+","+classNum);
                        }else{
                            c  = new Class(idClass,
                                    pp.getParent(),
                                    pp.getLabel()+","+classNum);
                        }
                        // countClass follows the same formation, part and class order that solve
                        // used when filling class_groups_sol.
                        groupAddClass(countClass,c);
                        classes.addClass(c);
                        countClass++;
                    }
                    pp.setClasses(classes);
                }
            }
        }
        System.out.println("Finish For Class");
        // Runs after all classes are attached, so each student sees its groups' full class lists.
        this.parseStudent(this.students);
        System.out.println("Finish For Student");

    }
}
