/*
 * Part of the backend stand-in (see Backend.java): the services of school.
 */
package backend;

class SchoolServices {

    static void register(Backend b) {
    }
}
