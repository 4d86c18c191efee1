// Stand-in for the app's backend, which cannot be had here: the flagship store's appointment server
// (appointment_url = /appt), under /appt/index.php/appointment_client/: is_customer,
// update_customer, add_appointment/ and cancel_appointment/<id>. Its forms are url-encoded
// (ISO-8859-1 unless the Content-Type says otherwise) and every reply is a bare integer with no
// newline, except a refused booking, which answers a line of text. Customers (by email) and
// appointments are kept in memory. The store takes one appointment per time slot; dates are New
// York wall-clock times, "yyyy-MM-dd HH:mm:ss".
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Appointments implements Backend.Route {
    /** The path prefix this handler answers. */
    static final String PATH = "/appt/index.php/appointment_client/";
    static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The profile fields of a customer, as add_appointment names them. */
    static final List<String> PROFILE = Collections.unmodifiableList(Arrays.asList("first_name", "last_name", "phone",
            "language", "preferred_representative", "preferred_communication", "circle_id"));

    /** A customer of the store: the profile fields by name. */
    public static final class Customer {
        private final String email;
        private final Map<String, String> fields = new LinkedHashMap<>();

        private Customer(String email) {
            this.email = email;
        }

        /** A profile field, or null when never given. */
        public synchronized String field(String name) {
            return fields.get(name);
        }
    }

    /**
     * One booking: the slot, the customer's email, and whether it came with the customer's details
     * (as for a new customer) or only named a known one.
     */
    public static final class Appointment {
        private final int id;
        private final String email;
        private final LocalDateTime date;
        private final boolean withDetails;

        private Appointment(int id, String email, LocalDateTime date, boolean withDetails) {
            this.id = id;
            this.email = email;
            this.date = date;
            this.withDetails = withDetails;
        }

        public int id() {
            return id;
        }

        /** New York wall-clock time. */
        public LocalDateTime date() {
            return date;
        }

        public boolean withDetails() {
            return withDetails;
        }
    }

    private final Map<String, Customer> customers = new LinkedHashMap<>();
    /** The booked appointments by id; a cancelled one is removed. */
    private final Map<Integer, Appointment> booked = new LinkedHashMap<>();
    private int lastId;

    /** The customer with this email, or null. */
    public synchronized Customer customer(String email) {
        return customers.get(key(email));
    }

    /** The booked appointments of this email, in the order they were made. */
    public synchronized List<Appointment> of(String email) {
        List<Appointment> out = new ArrayList<>();
        for (Appointment a : booked.values()) {
            if (a.email.equals(key(email))) out.add(a);
        }
        return out;
    }

    /**
     * Books the slot in form "date" for form "email", as add_appointment does, and answers the new
     * id, or a line of text saying why not. A form with profile fields creates the customer or
     * updates it; without them the email must be a customer already.
     */
    public synchronized String add(Map<String, String> form) {
        LocalDateTime date;
        try {
            date = LocalDateTime.parse(Accounts.text(form.get("date")), DATE);
        } catch (DateTimeParseException e) {
            return "Error: no valid date";
        }
        if (!date.isAfter(LocalDateTime.now(NEW_YORK))) return "Error: " + DATE.format(date) + " has passed";
        for (Appointment a : booked.values()) {
            if (a.date.equals(date)) return "Error: " + DATE.format(date) + " is already booked";
        }
        String email = key(form.get("email"));
        Customer customer = customers.get(email);
        if (form.containsKey("first_name")) {
            for (String required : new String[] {"first_name", "last_name", "phone"}) {
                if (Accounts.text(form.get(required)).trim().isEmpty()) return "Error: a new customer needs " + required;
            }
            if (customer == null) customers.put(email, customer = new Customer(email));
            update(customer, form);
        } else if (customer == null) {
            return "Error: no customer with this email";
        }
        Appointment a = new Appointment(++lastId, email, date, form.containsKey("first_name"));
        booked.put(a.id, a);
        return Integer.toString(a.id);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(PATH)) {
            Http.notFound(ex);
            return;
        }
        String call = path.substring(PATH.length());
        Map<String, String> form = Http.form(ex, StandardCharsets.ISO_8859_1);
        String reply;
        synchronized (this) {
            if (call.equals("is_customer")) {
                reply = customers.containsKey(key(form.get("email"))) ? "1" : "0";
            } else if (call.equals("update_customer")) {
                Customer customer = customers.get(key(form.get("email")));
                if (customer != null) {
                    // This call names the preferred communication preferred_comm.
                    if (form.containsKey("preferred_comm")) form.put("preferred_communication", form.get("preferred_comm"));
                    update(customer, form);
                }
                reply = customer == null ? "0" : "1";
            } else if (call.equals("add_appointment/") || call.equals("add_appointment")) {
                reply = add(form);
            } else if (call.startsWith("cancel_appointment/")) {
                reply = cancel(call.substring("cancel_appointment/".length()), form);
            } else {
                Http.notFound(ex);
                return;
            }
        }
        Http.text(ex, 200, reply);
    }

    /** Cancels the appointment of the path's id when the form's email made it: "1", else "0". */
    private String cancel(String id, Map<String, String> form) {
        Appointment a = id.matches("\\d{1,9}") ? booked.get(Integer.valueOf(id)) : null;
        if (a == null || !a.email.equals(key(form.get("email")))) return "0";
        booked.remove(a.id);
        return "1";
    }

    /** Sets every profile field the form gives a value; a circle_id of -1 means none. */
    private static void update(Customer customer, Map<String, String> form) {
        synchronized (customer) {
            for (String name : PROFILE) {
                String value = Accounts.text(form.get(name)).trim();
                if (!value.isEmpty() && !(name.equals("circle_id") && value.equals("-1"))) customer.fields.put(name, value);
            }
        }
    }

    private static String key(String email) {
        return Accounts.text(email).trim().toLowerCase();
    }
}
