# Run by Maven in generate-sources: puts the classes of every AAR (listed in target/aars.txt)
# into target/classes, then has aapt make R and the resource package target/litetrac.ap_.
set -e
rm -rf target/classes target/maven-status target/aar target/r
mkdir -p target/classes target/aar target/r
res=() packages=()
for aar in $(tr ':' '\n' < target/aars.txt); do
    dir=target/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    case "$aar" in */androidx/*|*/com/google/*) continue ;; esac
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/litetrac.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
