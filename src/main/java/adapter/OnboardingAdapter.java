/*
 * Turns a list of OnboardingItem objects into ViewPager2 pages. onCreateViewHolder inflates one
 * binding per page, and onBindViewHolder copies the item's drawable, title and description into
 * it. SlideViewHolder keeps the binding, so a caller holding a bound holder can replay the entry
 * animation through animate().
 */
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.binding.InflatedBaseBinding;
import model.OnboardingItem;

/**
 * Pages of the onboarding ViewPager2: one onboarding_item per OnboardingItem.
 */
public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.SlideViewHolder> {
    /**
     * Not copied: the caller's list is read directly, and each element is cast to OnboardingItem
     * when its page binds.
     */
    private final List slides;

    public OnboardingAdapter(List slides) {
        this.slides = slides;
    }

    @NonNull
    @Override
    public SlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the page view itself.
        return new SlideViewHolder(InflatedBaseBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlideViewHolder holder, int position) {
        holder.bind((OnboardingItem) slides.get(position));
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    public static class SlideViewHolder extends RecyclerView.ViewHolder {
        private final InflatedBaseBinding binding;

        SlideViewHolder(InflatedBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(OnboardingItem item) {
            binding.iconImage.setImageResource(item.getDrawable());
            binding.titleText.setText(item.getTitle());
            binding.bodyText.setText(item.getDescription());
        }

        /** Brings the slide in again: the image grows from 80 %, the texts fade in. */
        public void animate() {
            // Scale and alpha are set before each animation, so a reused holder starts from the
            // same state as a fresh one.
            binding.iconImage.setScaleX(0.8f);
            binding.iconImage.setScaleY(0.8f);
            binding.iconImage.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
            binding.titleText.setAlpha(0f);
            binding.titleText.animate().alpha(1f).setDuration(400).start();
            binding.bodyText.setAlpha(0f);
            // The body starts 150 ms after the title, so its fade ends at 550 ms.
            binding.bodyText.animate().alpha(1f).setStartDelay(150).setDuration(400).start();
        }
    }
}
