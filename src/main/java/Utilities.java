public class Utilities {
}
