/*
 * Holds one Client table row as plain strings, set once in the constructor and exposed only
 * through getters.
 */
package com.galdavik;

/** A client (doctor) as the Client table holds it. */
public class DoctorToDo {
    /**
     * drug_prescribed_json and top5 are kept as the raw stored text; nothing here parses them.
     */
    String client_id, name, city, drug_prescribed_json, top5, drug_frequency, doc_type, doc_type_id;

    /**
     * The arguments follow the Client columns in order, without drug_promoted, and are all
     * Strings, so two swapped values compile without complaint.
     */
    public DoctorToDo(String client_id, String name, String city, String drug_prescribed_json, String top5,
                      String drug_frequency, String doc_type, String doc_type_id) {
        this.client_id = client_id;
        this.name = name;
        this.city = city;
        this.drug_prescribed_json = drug_prescribed_json;
        this.top5 = top5;
        this.drug_frequency = drug_frequency;
        this.doc_type = doc_type;
        this.doc_type_id = doc_type_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getDrug_prescribed_json() {
        return drug_prescribed_json;
    }

    public String getTop5() {
        return top5;
    }

    public String getDrug_frequency() {
        return drug_frequency;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public String getDoc_type_id() {
        return doc_type_id;
    }
}
