/*
 * Hook that the class-based LiteJson.fromJson calls after decoding its top-level result.
 */
package ray.toolkit.pocketx.tool.json;

public interface JsonParseListener {
    void onPostParse();
}
