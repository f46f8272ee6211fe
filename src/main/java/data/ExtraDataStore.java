package data;

/**
 * Holder of extra data that an activity keeps for its helpers. ComponentActivity only creates one;
 * nothing is stored in it yet.
 */
public class ExtraDataStore {
}
