/*
 * Holds one log record's fields as plain public values. Most fields are boxed types, so each of
 * those can be null; the class has no behavior or checks.
 */
package ir.lanrevex.mashhadoffline.app;

public class Logobject {
    public Long id;
    public Integer has_image;
    public byte[] image;
    public Integer dd;
    public String url;
    public String description;
    public String aa;
    public String bb;
    public String cc;
    public Integer ee;
    public Integer is_pars;
    public Double lat;
    public Double lon;
    public String uri;
    public Long date;
    public Integer ff;
    public Integer clicked;


}
