/*
 * Data holder describing one shader filter: its type, vertex and fragment shader names, custom
 * textures, uniform values and related settings, with next pointing at the following filter so
 * several models form a singly linked chain that ends at null. Every field starts as null or zero
 * and changes only through its setter. Getters return the stored references themselves.
 */
package com.vivo.penrender;

import java.util.Arrays;
import java.util.Map;

public class FilterMaskModel {
    /**
     * The filter type.
     */
    private String type;
    /**
     * The filter shader vertex name.
     */
    private String vertex;
    /**
     * The filter shader fragment name.
     */
    private String fragment;
    /**
     * The texture used in shader.
     */
    private String[] inCustomTexture;
    private int inCustomType;
    /**
     * The uniform used in shader.
     */
    private Map<String, String> uniform;
    private String lua;

    private String paramConfig;
    private String folderPath;
    /**
     * The next filter in the chain.
     */
    private FilterMaskModel next;

    public String getFolderPath() {
        return folderPath;
    }

    public String getFragment() {
        return fragment;
    }

    public String[] getInCustomTexture() {
        return inCustomTexture;
    }

    public int getInCustomType() {
        return inCustomType;
    }

    public String getLua() {
        return lua;
    }

    public FilterMaskModel getNext() {
        return next;
    }

    public String getParamConfig() {
        return paramConfig;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getUniform() {
        return uniform;
    }

    public String getVertex() {
        return vertex;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the caller's array as is, so later changes to that array show through
     * getInCustomTexture.
     */
    public void setInCustomTexture(String[] inCustomTexture) {
        this.inCustomTexture = inCustomTexture;
    }

    public void setInCustomType(int inCustomType) {
        this.inCustomType = inCustomType;
    }

    public void setLua(String lua) {
        this.lua = lua;
    }

    public void setNext(FilterMaskModel next) {
        this.next = next;
    }

    public void setParamConfig(String paramConfig) {
        this.paramConfig = paramConfig;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The map is kept by reference, not copied.
     */
    public void setUniform(Map<String, String> uniform) {
        this.uniform = uniform;
    }

    public void setVertex(String vertex) {
        this.vertex = vertex;
    }

    @Override
    public String toString() {
        // Builds a comma-separated summary of the type, shaders, textures and, when present, the
        // uniform map; inCustomType, lua, paramConfig, folderPath and next are left out, so
        // chained filters are not printed.
        StringBuilder sb = new StringBuilder();
        sb.append("type=");
        sb.append(type);
        sb.append(",vertex=");
        sb.append(vertex);
        sb.append(",fragment=");
        sb.append(fragment);
        sb.append(",inCustomTexture=");
        // Arrays.toString prints "null" for a missing array instead of throwing.
        sb.append(Arrays.toString(inCustomTexture));
        // The uniform entry is appended only when set, so a missing map leaves no entry at all
        // rather than printing "null".
        if (uniform != null) {
            sb.append(",Uniform=");
            sb.append(uniform.toString());
        }
        String text = sb.toString();
        sb.setLength(0);
        return text;
    }

    /**
     * Inner non-static class, so each instance needs an enclosing FilterMaskModel; its three flags
     * start false and, being boxed Booleans, can also be set to null.
     */
    class Uniform {
        private Boolean resolution = false;
        private Boolean sessionDate = false;
        private Boolean strength = false;

        public Boolean getResolution() {
            return resolution;
        }

        public Boolean getSessionDate() {
            return sessionDate;
        }

        public Boolean getStrength() {
            return strength;
        }

        public void setResolution(Boolean resolution) {
            this.resolution = resolution;
        }

        public void setSessionDate(Boolean sessionDate) {
            this.sessionDate = sessionDate;
        }

        public void setStrength(Boolean strength) {
            this.strength = strength;
        }
    }
}
