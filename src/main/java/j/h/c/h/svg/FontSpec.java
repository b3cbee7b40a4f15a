/*
 * Carries a font's size, indent, spacing, family, fallback name, weight and file path as public
 * fields with accessors. clone duplicates them into a fresh instance, and resolvePath and
 * refreshPath consult a BackgroundController to locate or rewrite the font file path.
 */
package j.h.c.h.svg;

import android.text.TextUtils;

import app.mindmap.doc.layout.BackgroundController;

import java.io.File;

public class FontSpec implements Cloneable {// 字体
    // 文字大小
    public float size = 14.0f;
    // 缩进
    public float indent;
    // 空格
    public float spacing;
    // 字体名称
    public String family = FontUtil.fontFamily;
    // 名称
    public String fallbackName;
    // 重量
    public int weight;
    // 文件路径
    public String filePath;

    @Override
    public FontSpec clone() {
        FontSpec fontSpec = new FontSpec();
        fontSpec.size = this.size;
        fontSpec.indent = this.indent;
        fontSpec.spacing = this.spacing;
        fontSpec.family = this.family;
        fontSpec.fallbackName = this.fallbackName;
        fontSpec.weight = this.weight;
        // filePath is copied only when non-empty, so an empty source path leaves the clone's path
        // null.
        if (!TextUtils.isEmpty(this.filePath)) {
            fontSpec.setFilePath(this.filePath);
        }
        return fontSpec;
    }

    public String getFamily() {
        return this.family;
    }

    public float getSpacing() {
        return this.spacing;
    }

    public int getWeight() {
        return this.weight;
    }

    public String getFallbackName() {
        return this.fallbackName;
    }

    public String resolvePath(BackgroundController mindDocument) {
        // The stored path is returned only if it names an existing file; otherwise the controller,
        // when given, is asked to resolve fallbackName, and the result is still an empty string.
        if (!TextUtils.isEmpty(this.filePath) && new File(this.filePath).exists()) {
            return this.filePath;
        }
        if (mindDocument != null) {
            mindDocument.resolveRelation(this.fallbackName);
        }
        return "";
    }

    public String refreshPath(BackgroundController mindDocument) {
        // Needs a non-null controller. The cached path replaces filePath when it differs and is
        // returned in either case.
        String cache = mindDocument.toCachePath(this.filePath);
        if (!cache.equals(this.filePath)) {
            this.filePath = cache;
        }
        return cache;
    }

    public float getIndent() {
        return this.indent;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }
}
