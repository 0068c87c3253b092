package model;

/**
 * The function a state item of the writing panel stands for, handed back when it is tapped.
 */
public class FunctionData {
}
