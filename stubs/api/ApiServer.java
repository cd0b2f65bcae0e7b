/*
 * Stand-in for the app's API server (user.php and medicine.php under /app/API/1.7.4/), which can't
 * be had here. It answers the app's GET requests from the data in stubs/api/data.json and keeps
 * users, cases and help queries in memory. NeedHelp sends no mail: it only keeps the query.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ApiServer {

    /** Rows of GetPrescriptionList a page. */
    static final int CASE_PAGE = 10;

    static class Book { int fkBookId; String BookName; String Kind; }
    static class Medicine { String MedicineName; String KingdomName; String Thermal; String ThermalGrade; Map<String, String> Miasm; }
    static class Rubric { int SymptomId; String Symptom; String fkLocationName; String DiagnosisName; int fkBookId; LinkedHashMap<String, Integer> Medicines; }
    static class Data { List<Book> Books; List<Medicine> Medicines; List<Rubric> Rubrics; }
    static class Case { int PrescriptionId; String Email; String PatientName; String Description; String DataSource; String CreatedDate; LinkedHashMap<String, List<String>> Medicine; }

    final Data data;
    final Map<String, Integer> users = new LinkedHashMap<>();
    final List<Case> cases = new ArrayList<>();
    final List<String[]> helpQueries = new ArrayList<>();
    int nextUserId = 100, nextCaseId = 1;
    private HttpServer server;

    public ApiServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data = new Gson().fromJson(reader, Data.class);
        }
    }

    /** Starts on a free loopback port and returns the address to give HttpSearch's setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean isRegistered(String email) {
        return users.containsKey(email);
    }

    public synchronized List<String> caseNames(String email) {
        List<String> names = new ArrayList<>();
        for (Case c : cases) {
            if (c.Email.equals(email)) {
                names.add(c.PatientName);
            }
        }
        return names;
    }

    public synchronized List<String> caseMedicines(String email, String patientName) {
        for (Case c : cases) {
            if (c.Email.equals(email) && c.PatientName.equals(patientName)) {
                return new ArrayList<>(c.Medicine.keySet());
            }
        }
        return null;
    }

    public synchronized List<String> helpQueries(String email) {
        List<String> queries = new ArrayList<>();
        for (String[] query : helpQueries) {
            if (query[0].equals(email)) {
                queries.add(query[1]);
            }
        }
        return queries;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer;
        int status = 200;
        synchronized (this) {
            if (path.equals("/app/API/1.7.4/user.php")) {
                answer = user(params);
            } else if (path.equals("/app/API/1.7.4/medicine.php")) {
                answer = medicine(params);
            } else {
                answer = null;
                status = 404;
            }
        }
        byte[] body;
        if (answer == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        } else {
            JsonArray root = new JsonArray();
            root.add(answer);
            body = root.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        answer.add("ErrorMessage", errors);
        answer.add("Data", new JsonObject());
        return answer;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("ErrorMessage", new JsonArray());
        answer.add("Data", data);
        return answer;
    }

    /** The first required parameter that is missing or empty, or null. */
    static String missing(Map<String, String> params, String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                return name;
            }
        }
        return null;
    }

    JsonObject user(Map<String, String> params) {
        String absent = missing(params, "Action", "Email");
        if (absent != null) {
            return error(absent + " is required");
        }
        String email = params.get("Email");
        JsonObject data = new JsonObject();
        switch (params.get("Action")) {
            case "CreateUser":
                if (!users.containsKey(email)) {
                    users.put(email, nextUserId++);
                }
                data.addProperty("UserId", users.get(email));
                return ok(data);
            case "DeleteUser":
                if (!users.containsKey(email)) {
                    return error("Invalid User");
                }
                data.addProperty("UserId", users.remove(email));
                cases.removeIf(c -> c.Email.equals(email));
                return ok(data);
            default:
                return error("Unknown Action");
        }
    }

    JsonObject medicine(Map<String, String> params) {
        String absent = missing(params, "Action", "Email");
        if (absent != null) {
            return error(absent + " is required");
        }
        if (!users.containsKey(params.get("Email"))) {
            return error("Invalid User");
        }
        switch (params.get("Action")) {
            case "SearchSymptom":
                absent = missing(params, "Symptom", "LimitStart", "LimitLength");
                return absent != null ? error(absent + " is required") : searchSymptom(params);
            case "GetMedicineCountBySymptom":
                absent = missing(params, "Symptom");
                return absent != null ? error(absent + " is required") : medicineCount(params.get("Symptom"));
            case "GetMedicineSummary":
                absent = missing(params, "Symptom");
                return absent != null ? error(absent + " is required") : medicineSummary(params);
            case "GetSymptomDetail":
                absent = missing(params, "Medicine", "Symptom");
                return absent != null ? error(absent + " is required") : symptomDetail(params);
            case "SavePrescription":
                absent = missing(params, "Medicine", "DataSource");
                return absent != null ? error(absent + " is required") : savePrescription(params);
            case "GetPrescriptionList":
                absent = missing(params, "LimitStart");
                return absent != null ? error(absent + " is required") : prescriptionList(params);
            case "GetPrescriptionDetail":
            case "EditPrescription":
            case "DeletePrescription":
                return prescription(params);
            case "NeedHelp":
                absent = missing(params, "SearchQuery");
                if (absent != null) {
                    return error("Please enter your query");
                }
                helpQueries.add(new String[]{params.get("Email"), params.get("SearchQuery")});
                JsonObject data = new JsonObject();
                data.addProperty("IsMailSend", true);
                return ok(data);
            default:
                return error("Unknown Action");
        }
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Whether a book belongs to a DataSource: Source (Book), Materia Medica, or anything else for all. */
    boolean inSource(int bookId, String dataSource) {
        String kind = book(bookId).Kind;
        if ("Source".equals(dataSource) || "Source Book".equals(dataSource)) {
            return kind.equals("Source Book");
        }
        return !"Materia Medica".equals(dataSource) || kind.equals("Materia Medica");
    }

    Book book(int bookId) {
        for (Book book : data.Books) {
            if (book.fkBookId == bookId) {
                return book;
            }
        }
        throw new IllegalArgumentException("No book " + bookId);
    }

    Medicine medicineNamed(String name) {
        for (Medicine medicine : data.Medicines) {
            if (medicine.MedicineName.equals(name)) {
                return medicine;
            }
        }
        return null;
    }

    /** Rubrics of the data source holding every word of the symptom. */
    List<Rubric> matching(String symptom, String dataSource) {
        List<String> wanted = words(symptom);
        List<Rubric> found = new ArrayList<>();
        for (Rubric rubric : data.Rubrics) {
            if (!wanted.isEmpty() && words(rubric.Symptom).containsAll(wanted) && inSource(rubric.fkBookId, dataSource)) {
                found.add(rubric);
            }
        }
        return found;
    }

    /**
     * Maps each word of the symptom that no rubric holds to the nearest words that some rubric
     * holds (all of them where several are equally near), or null when every word is known.
     */
    JsonObject suggestion(String symptom) {
        Set<String> vocabulary = new TreeSet<>();
        for (Rubric rubric : data.Rubrics) {
            vocabulary.addAll(words(rubric.Symptom));
        }
        JsonObject corrections = new JsonObject();
        for (String word : symptom.trim().split(" ")) {
            if (word.isEmpty() || vocabulary.contains(word.toLowerCase(Locale.ROOT))) {
                continue;
            }
            int best = Integer.MAX_VALUE;
            JsonArray nearest = new JsonArray();
            for (String known : vocabulary) {
                int distance = distance(word.toLowerCase(Locale.ROOT), known);
                if (distance < best) {
                    best = distance;
                    nearest = new JsonArray();
                }
                if (distance == best) {
                    nearest.add(known);
                }
            }
            corrections.add(word, nearest);
        }
        if (corrections.size() == 0) {
            return null;
        }
        JsonObject suggestion = new JsonObject();
        suggestion.add("corrections", corrections);
        return suggestion;
    }

    static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            previous = current;
        }
        return previous[b.length()];
    }

    JsonArray miasmDetail(Medicine medicine) {
        JsonArray detail = new JsonArray();
        for (Map.Entry<String, String> miasm : medicine.Miasm.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Miasm", miasm.getKey());
            entry.addProperty("MiasmGrade", miasm.getValue());
            detail.add(entry);
        }
        return detail;
    }

    JsonObject searchSymptom(Map<String, String> params) {
        String dataSource = params.getOrDefault("DataSource", "All");
        JsonArray records = new JsonArray();
        for (Rubric rubric : matching(params.get("Symptom"), dataSource)) {
            List<Map.Entry<String, Integer>> graded = new ArrayList<>(rubric.Medicines.entrySet());
            graded.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            for (Map.Entry<String, Integer> grade : graded) {
                Medicine medicine = medicineNamed(grade.getKey());
                JsonObject record = new JsonObject();
                record.addProperty("MedicineName", medicine.MedicineName);
                record.addProperty("Thermal", medicine.Thermal);
                record.addProperty("ThermalGrade", medicine.ThermalGrade);
                record.addProperty("KingdomName", medicine.KingdomName);
                record.addProperty("Rating", grade.getValue());
                record.addProperty("BookName", book(rubric.fkBookId).BookName);
                record.addProperty("DiagnosisName", rubric.DiagnosisName);
                record.addProperty("fkLocationName", rubric.fkLocationName);
                record.addProperty("Symptom", rubric.Symptom);
                record.addProperty("fkBookId", rubric.fkBookId);
                record.addProperty("SymptomId", rubric.SymptomId);
                record.add("MiasmDetail", miasmDetail(medicine));
                records.add(record);
            }
        }
        int start = Integer.parseInt(params.get("LimitStart"));
        int length = Integer.parseInt(params.get("LimitLength"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(records.size(), start + length); i++) {
            page.add(records.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("FoundRows", records.size());
        result.add("Records", page);
        if (records.size() == 0) {
            JsonObject suggestion = suggestion(params.get("Symptom"));
            if (suggestion != null) {
                result.add("Suggestion", suggestion);
            }
        }
        return ok(result);
    }

    JsonObject medicineCount(String symptom) {
        Set<String> medicines = new TreeSet<>();
        for (Rubric rubric : matching(symptom, "All")) {
            medicines.addAll(rubric.Medicines.keySet());
        }
        JsonObject result = new JsonObject();
        result.addProperty("Symptom", symptom.trim());
        result.addProperty("MedicineCount", medicines.size());
        if (medicines.isEmpty()) {
            JsonObject suggestion = suggestion(symptom);
            if (suggestion != null) {
                result.add("Suggestion", suggestion);
            }
        }
        return ok(result);
    }

    /** The medicine's highest grade over the rubrics of the data source that match the symptom, 0 if none. */
    int grade(String medicine, String symptom, String dataSource) {
        int grade = 0;
        for (Rubric rubric : matching(symptom, dataSource)) {
            grade = Math.max(grade, rubric.Medicines.getOrDefault(medicine, 0));
        }
        return grade;
    }

    /** A PrescribeResult row for the medicine over the symptoms it covers. */
    JsonObject summary(Medicine medicine, List<String> covered, String dataSource) {
        int totality = 0;
        JsonArray symptoms = new JsonArray();
        for (String symptom : covered) {
            totality += grade(medicine.MedicineName, symptom, dataSource);
            symptoms.add(symptom);
        }
        JsonObject row = new JsonObject();
        row.addProperty("NoOfSymptomCovered", covered.size());
        row.add("SymptomCovered", symptoms);
        row.addProperty("Totality", totality);
        row.addProperty("Thermal", medicine.Thermal);
        row.addProperty("ThermalGrade", medicine.ThermalGrade);
        row.add("MiasmDetail", miasmDetail(medicine));
        return row;
    }

    JsonObject medicineSummary(Map<String, String> params) {
        List<String> symptoms = new Gson().fromJson(params.get("Symptom"), new TypeToken<List<String>>() {}.getType());
        String dataSource = params.getOrDefault("DataSource", "All");
        String miasm = params.getOrDefault("FilterMiasm", "Miasm");
        String kingdom = params.getOrDefault("FilterKingdom", "Kingdom");
        String thermal = params.getOrDefault("FilterThermal", "Thermal");
        List<JsonObject> rows = new ArrayList<>();
        for (Medicine medicine : data.Medicines) {
            if ((!miasm.equals("Miasm") && !medicine.Miasm.containsKey(miasm))
                    || (!kingdom.equals("Kingdom") && !medicine.KingdomName.equals(kingdom))
                    || (!thermal.equals("Thermal") && !medicine.Thermal.equals(thermal))) {
                continue;
            }
            List<String> covered = new ArrayList<>();
            for (String symptom : symptoms) {
                if (grade(medicine.MedicineName, symptom, dataSource) > 0) {
                    covered.add(symptom);
                }
            }
            if (!covered.isEmpty()) {
                JsonObject row = summary(medicine, covered, dataSource);
                row.addProperty("MedicineName", medicine.MedicineName);
                row.addProperty("KingdomName", medicine.KingdomName);
                rows.add(row);
            }
        }
        rows.sort(Comparator.<JsonObject>comparingInt(row -> row.get("NoOfSymptomCovered").getAsInt())
                .thenComparingInt(row -> row.get("Totality").getAsInt()).reversed());
        JsonArray records = new JsonArray();
        rows.forEach(records::add);
        JsonObject result = new JsonObject();
        result.addProperty("FoundRows", rows.size());
        result.add("Records", records);
        return ok(result);
    }

    JsonObject symptomDetail(Map<String, String> params) {
        JsonArray records = new JsonArray();
        for (Rubric rubric : matching(params.get("Symptom"), params.getOrDefault("DataSource", "All"))) {
            Integer rating = rubric.Medicines.get(params.get("Medicine"));
            if (rating == null) {
                continue;
            }
            JsonObject record = new JsonObject();
            record.addProperty("Symptom", rubric.Symptom);
            record.addProperty("DiagnosisName", rubric.DiagnosisName);
            record.addProperty("fkLocationName", rubric.fkLocationName);
            record.addProperty("BookName", book(rubric.fkBookId).BookName);
            record.addProperty("fkBookId", rubric.fkBookId);
            record.addProperty("Rating", rating);
            records.add(record);
        }
        JsonObject result = new JsonObject();
        result.add("Records", records);
        return ok(result);
    }

    static LinkedHashMap<String, List<String>> medicineMap(String json) {
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
    }

    JsonObject savePrescription(Map<String, String> params) {
        Case saved = new Case();
        saved.PrescriptionId = nextCaseId++;
        saved.Email = params.get("Email");
        saved.PatientName = params.getOrDefault("PatientName", "");
        saved.Description = params.getOrDefault("Description", "");
        saved.DataSource = params.get("DataSource");
        saved.CreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        saved.Medicine = medicineMap(params.get("Medicine"));
        cases.add(saved);
        JsonObject data = new JsonObject();
        data.addProperty("PrescriptionId", saved.PrescriptionId);
        return ok(data);
    }

    JsonObject prescriptionList(Map<String, String> params) {
        List<Case> own = new ArrayList<>();
        for (Case c : cases) {
            if (c.Email.equals(params.get("Email"))) {
                own.add(0, c);
            }
        }
        JsonArray page = new JsonArray();
        int start = Integer.parseInt(params.get("LimitStart"));
        for (int i = start; i < Math.min(own.size(), start + CASE_PAGE); i++) {
            Case c = own.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("PrescriptionId", c.PrescriptionId);
            row.addProperty("PatientName", c.PatientName);
            row.addProperty("Description", c.Description);
            row.addProperty("CreatedDate", c.CreatedDate);
            row.addProperty("DataSource", c.DataSource);
            page.add(row);
        }
        return ok(page);
    }

    JsonObject prescription(Map<String, String> params) {
        String absent = missing(params, "PrescriptionId");
        if (absent != null) {
            return error(absent + " is required");
        }
        Case found = null;
        for (Case c : cases) {
            if (String.valueOf(c.PrescriptionId).equals(params.get("PrescriptionId")) && c.Email.equals(params.get("Email"))) {
                found = c;
            }
        }
        if (found == null) {
            return error("Case not found");
        }
        JsonObject data = new JsonObject();
        data.addProperty("PrescriptionId", found.PrescriptionId);
        switch (params.get("Action")) {
            case "DeletePrescription":
                cases.remove(found);
                return ok(data);
            case "EditPrescription":
                absent = missing(params, "Medicine");
                if (absent != null) {
                    return error(absent + " is required");
                }
                found.PatientName = params.getOrDefault("PatientName", "");
                found.Description = params.getOrDefault("Description", "");
                found.Medicine = medicineMap(params.get("Medicine"));
                return ok(data);
            default:
                data.addProperty("PatientName", found.PatientName);
                data.addProperty("Description", found.Description);
                data.addProperty("DataSource", found.DataSource);
                data.addProperty("CreatedDate", found.CreatedDate);
                JsonArray results = new JsonArray();
                for (Map.Entry<String, List<String>> entry : found.Medicine.entrySet()) {
                    Medicine medicine = medicineNamed(entry.getKey());
                    if (medicine == null) {
                        continue;
                    }
                    JsonObject row = summary(medicine, new ArrayList<>(new LinkedHashSet<>(entry.getValue())), found.DataSource);
                    row.addProperty("Medicine", medicine.MedicineName);
                    row.addProperty("Kingdom", medicine.KingdomName);
                    results.add(row);
                }
                data.add("PrescribeResult", results);
                return ok(data);
        }
    }
}
