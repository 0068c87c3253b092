package com.vivo.xgboost;

import com.vivo.xgboost.exception.XgbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's gradient-boosting runtime. It reads a model in the boosting library's
 * text dump form ("booster[n]:" then lines "id:[fK<v] yes=a,no=b,missing=c" and "id:leaf=w"),
 * sums the leaf of every tree for a feature vector and answers the logistic of the sum, the score
 * of a binary classifier.
 */
public class Xgboost {

    private static final Pattern SPLIT = Pattern.compile(
            "(\\d+):\\[f(\\d+)<([-+0-9.eE]+)\\]\\s*yes=(\\d+),no=(\\d+)(?:,missing=(\\d+))?");
    private static final Pattern LEAF = Pattern.compile("(\\d+):leaf=([-+0-9.eE]+)");

    /** One node: a split on a feature, or a leaf (feature -1). */
    private static final class Node {
        int feature = -1;
        double threshold;
        int yes;
        int no;
        int missing;
        double leaf;
    }

    private List<Map<Integer, Node>> trees;

    public Xgboost() {
    }

    public void load(String model) throws XgbException {
        if (model == null || model.trim().isEmpty()) {
            throw new XgbException("empty model");
        }
        List<Map<Integer, Node>> parsed = new ArrayList<>();
        Map<Integer, Node> current = null;
        for (String raw : model.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("booster[")) {
                current = new HashMap<>();
                parsed.add(current);
                continue;
            }
            if (current == null) {
                throw new XgbException("node before the first booster: " + line);
            }
            Matcher split = SPLIT.matcher(line);
            Matcher leaf = LEAF.matcher(line);
            Node node = new Node();
            int id;
            if (split.find()) {
                id = Integer.parseInt(split.group(1));
                node.feature = Integer.parseInt(split.group(2));
                node.threshold = Double.parseDouble(split.group(3));
                node.yes = Integer.parseInt(split.group(4));
                node.no = Integer.parseInt(split.group(5));
                node.missing = split.group(6) != null ? Integer.parseInt(split.group(6)) : node.yes;
            } else if (leaf.find()) {
                id = Integer.parseInt(leaf.group(1));
                node.leaf = Double.parseDouble(leaf.group(2));
            } else {
                throw new XgbException("unreadable model line: " + line);
            }
            current.put(id, node);
        }
        if (parsed.isEmpty()) {
            throw new XgbException("no trees in the model");
        }
        trees = parsed;
    }

    public float[] predict(double[] features) throws XgbException {
        if (trees == null) {
            throw new XgbException("no model loaded");
        }
        if (features == null) {
            throw new XgbException("no features");
        }
        double sum = 0;
        for (Map<Integer, Node> tree : trees) {
            Node node = tree.get(0);
            int guard = 0;
            while (node != null && node.feature >= 0) {
                double value = node.feature < features.length ? features[node.feature] : Double.NaN;
                int next = Double.isNaN(value) ? node.missing : value < node.threshold ? node.yes : node.no;
                node = tree.get(next);
                if (++guard > tree.size()) {
                    throw new XgbException("the tree has a loop");
                }
            }
            if (node == null) {
                throw new XgbException("the tree points at a missing node");
            }
            sum += node.leaf;
        }
        return new float[]{(float) (1.0 / (1.0 + Math.exp(-sum)))};
    }

    public void unload() {
        trees = null;
    }
}
